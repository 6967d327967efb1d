package com.ixbenor.hulk.socket.crypto
