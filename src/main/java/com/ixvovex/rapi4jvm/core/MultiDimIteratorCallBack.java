/*
 * Receives block data from the remote iterator and forwards it to the shared MultiDimIteratorData,
 * where the iterator picks it up. Boolean data is not handled.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

class MultiDimIteratorCallBack extends com.ixvovex.rapi4jvm.generated.RAPI.IteratorCallBackSkeleton {
    MultiDimIteratorData m_Shared;
    
    public MultiDimIteratorCallBack( MultiDimIteratorData iteratorData ) {
        m_Shared= iteratorData;
    }

    /**
     * Drops the reference to the shared data; any callback that arrives afterwards would
     * dereference null.
     */
    void dtor(){
        m_Shared= null;
    }

    @Override
    public void onDoubleData( int requestNr, int seqNr, int[] tuples, double[] values, Status status ) {
        m_Shared.onDoubleData( requestNr, seqNr, tuples, values, status );
    }

    @Override
    public void onIntData( int requestNr, int seqNr, int[] tuples, int[] values, Status status ) {
        m_Shared.onIntData( requestNr, seqNr, tuples, values, status );
    }

    /**
     * Boolean blocks are rejected with UnsupportedOperationException.
     */
    @Override
    public void onBoolData( int requestNr, int seqNr, int[] tuples, boolean[] values, Status status ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public void onStringData(  int requestNr, int seqNr, int[] tuple, String[] value, Status status ) {
        m_Shared.onStringData( requestNr, seqNr, tuple, value, status );
    }
}
