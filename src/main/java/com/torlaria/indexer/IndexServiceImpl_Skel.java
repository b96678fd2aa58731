/*
 * Dispatches incoming remote calls to an IndexServiceImpl. dispatch first settles which operation
 * is meant. It then reads that operation's arguments from the call's input stream in declaration
 * order, invokes the matching server method, and writes the return value to the result stream.
 * getOperations exposes the two operation descriptors.
 */
package com.torlaria.indexer;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

public final class IndexServiceImpl_Skel implements Skeleton
{
    /**
     * The position in this array is the operation number that dispatch switches on: 0 for index
     * and 1 for stopIndex.
     */
    private static final Operation[] operations =
    {
        new Operation("java.lang.Object index(java.lang.String, java.lang.String, java.io.FilenameFilter, java.util.Vector, com.torlaria.indexer.IndexerListener)"),
        new Operation("void stopIndex(java.lang.Object)")
    };

    /**
     * Compared only when the caller supplies a nonnegative opnum. A different value raises
     * SkeletonMismatchException instead of dispatching.
     */
    private static final long interfaceHash = 5292594620565506329L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller names the method by hash. Only the two hashes tested
        // here map to an operation, and any other hash fails as an unmarshalling error.
        if (opnum < 0) {
            if (hash == -7410086759351750726L) {
                opnum = 0;
            } else if (hash == 5990936308910532452L) {
                opnum = 1;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }

        // Throws ClassCastException if the registered object is not an IndexServiceImpl.
        com.torlaria.indexer.IndexServiceImpl server = (com.torlaria.indexer.IndexServiceImpl) obj;
        switch (opnum) {
        case 0: // index(java.lang.String, java.lang.String, java.io.FilenameFilter, java.util.Vector, com.torlaria.indexer.IndexerListener)
        {
            String base;
            String indexName;
            FilenameFilter filter;
            Vector extras;
            IndexerListener listener;
            // Each readObject returns the next object in the stream, so the reads must follow the
            // caller's write order exactly or the casts receive the wrong values.
            try {
                ObjectInput in = call.getInputStream();
                base = (String) in.readObject();
                indexName = (String) in.readObject();
                filter = (FilenameFilter) in.readObject();
                extras = (Vector) in.readObject();
                listener = (IndexerListener) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // The input stream is released whether or not reading succeeded, and always before
                // the server method runs.
                call.releaseInputStream();
            }
            // An exception thrown by index leaves dispatch before any result stream is opened
            // here.
            Object result = server.index(base, indexName, filter, extras, listener);
            try {
                // Passing true marks a normal return. The result is written as-is, including null
                // when the base directory does not exist.
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 1: // stopIndex(java.lang.Object)
        {
            Object id;
            try {
                ObjectInput in = call.getInputStream();
                id = in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            // An IllegalArgumentException for an unknown job id propagates out of dispatch.
            server.stopIndex(id);
            try {
                // stopIndex returns nothing, so opening the result stream alone signals a normal
                // return.
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        default:
            // Reached for a nonnegative opnum other than 0 or 1 whose interface hash matched.
            throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Returns a copy of the array, so callers cannot replace entries in the shared static
        // table.
        return (Operation[]) operations.clone();
    }
}
