package com.oracle.vm.channel;

/**
 * Stand-in for the host VM's message handler type of its message channel. The embedded side never
 * holds one here (FeatureContext.getMessageHandler gives null): messages between the two sides go
 * through AdfChannel and the container stand-in.
 */
public interface VMMessageHandler
{
}
