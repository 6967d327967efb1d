package com.ixbenor.hulk.push

/**
 * Holds the PushStrategy given at construction and declares no other behaviour.
 */
class PushHelper(val strategy: PushStrategy) {

    companion object

}
