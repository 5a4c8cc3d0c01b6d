package org.peltevia.yicihuiyou;

/**
 * The kind of a conversation, passed to ChatActivity as the extra "type": P2P is one user with
 * another.
 */
public enum ChatType {
    P2P
}
