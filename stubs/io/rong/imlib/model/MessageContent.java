// Stand-in for the IM SDK's message body: a subclass encodes itself to bytes and, for delivery,
// has a constructor taking those bytes.
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract byte[] encode();
}
