/*
 * Holds one native index builder handle, which is created in the constructor, exposed as a long
 * and released by destroy.
 */
package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class Indexer {
    protected long m_indexer = 0;

    public Indexer() {
        m_indexer = DHPlayer.createIndexBuilder(0, "null");
    }


    public Indexer(String devName) {
        m_indexer = DHPlayer.createIndexBuilder(1, devName);
    }

    public void destroy() {
        // Zero marks a released handle, so calling destroy a second time does nothing.
        if (0 != m_indexer) {
            DHPlayer.destroyIndexBuilder(m_indexer);
            m_indexer = 0;
        }
    }

    public long getIndexer() {
        // This returns 0 after destroy has run.
        return m_indexer;
    }

    public boolean inputStream(byte[] data, int offset, int len) {
        return DHPlayer.inputStream(m_indexer, data, offset, len);
    }
}
