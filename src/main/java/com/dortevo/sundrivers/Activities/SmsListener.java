package com.dortevo.sundrivers.Activities;

/**
 * Receives message text; this base method does nothing.
 */
public class SmsListener
{

    /**
     * We've received the message.
     *
     * @param messageText The text of the message which we have received
     */
    public void messageReceived(String messageText) {

    }
}
