package melvotra.io.nativexfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * The bridge to the native renderer (library EltaBex). Native objects and method calls are
 * written to a command buffer; flush() brings every dirty object up to date, hands the buffer to
 * the library, and then lets the Java peers registered for a native class answer the calls made
 * on their objects. Replies are queued in the reply buffer and read back in order, so a query
 * holds the write buffer lock from the call through its reads.
 * <p>
 * Command layout (native byte order): an int op code, then CREATE: class name, key; UPDATE: key,
 * the object's native data; EXEC: class name, key, method id, argument count, tagged arguments;
 * DESTROY: key. A string is an int byte count and its UTF-8 bytes.
 */
public class Native
{
    /**
     * The single instance that every mirrored object registers with.
     */
    public static final Native manager = new Native();

    /**
     * The op and argument tags are part of the command layout the library reads; changing a value
     * breaks that agreement.
     */
    private static final int OP_CREATE = 1, OP_UPDATE = 2, OP_EXEC = 3, OP_DESTROY = 4;
    private static final int ARG_NULL = 0, ARG_INT = 1, ARG_DOUBLE = 2, ARG_BOOLEAN = 3, ARG_FLOAT = 4, ARG_PEER = 5,
            ARG_STRING = 6;

    /**
     * Shared by all callers and guarded by synchronizing on the map itself, not by d_lock.
     */
    private static final Map<Class<?>, Function<Object, INativePeer>> s_peerTypes = new HashMap<Class<?>, Function<Object, INativePeer>>();

    /** null until the first flush finds out whether the library is loaded. */
    private static Boolean s_linked = null;

    /**
     * Reentrant, so execMethod and flush work inside lockWriteBuffer, and markDirty works while
     * syncDirty writes.
     */
    private final ReentrantLock d_lock = new ReentrantLock();
    private final Stream d_out = new Stream();
    /**
     * Unread replies are [position, d_replyEnd): position is the next value to read, and
     * d_replyEnd ends what is queued.
     */
    private ByteBuffer d_reply = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder());
    private int d_replyEnd = 0;

    /**
     * Compared by identity, so each object is written once per sync, however its equals behaves.
     */
    private final Set<INativeObject> d_dirty = Collections.newSetFromMap(new IdentityHashMap<INativeObject, Boolean>());
    /**
     * Keys already sent with CREATE; a key gets one CREATE until destroy removes it.
     */
    private final Set<Integer> d_created = new HashSet<Integer>();
    /**
     * Java peers by key, made for the first call answered on that key.
     */
    private final Map<Integer, INativePeer> d_peers = new HashMap<Integer, INativePeer>();
    private final List<Call> d_calls = new ArrayList<Call>();

    private static class Call
    {
        final Class<?> cls;
        final Object obj;
        final int id;
        final Object[] args;

        Call(Class<?> cls, Object obj, int id, Object[] args)
        {
            this.cls = cls;
            this.obj = obj;
            this.id = id;
            this.args = args;
        }
    }

    private Native()
    {
    }

    /**
     * Hands the command bytes [0,length) to the renderer, which may append reply bytes at
     * replyOffset; returns the number of reply bytes written.
     */
    private static native int nativeFlush(ByteBuffer commands, int length, ByteBuffer reply, int replyOffset);

    /**
     * Registers the Java peer made for the objects whose native class is nativeClass or a subclass
     * of it.
     */
    public static void registerPeer(Class<?> nativeClass, Function<Object, INativePeer> factory)
    {
        synchronized (s_peerTypes) {
            s_peerTypes.put(nativeClass, factory);
        }
    }

    // ------------------------------------------------------------------
    // object life cycle

    void constructed(INativeObject obj)
    {
        // Only marked dirty; CREATE and the first UPDATE are written at the next sync.
        markDirty(obj);
    }

    void markDirty(INativeObject obj)
    {
        d_lock.lock();
        try {
            d_dirty.add(obj);
        } finally {
            d_lock.unlock();
        }
    }

    void destroy(INativeObject obj)
    {
        d_lock.lock();
        try {
            // Removing it from d_dirty first keeps a pending sync from writing the object again.
            d_dirty.remove(obj);
            d_peers.remove(obj.getKey());
            // DESTROY goes out only if CREATE was sent, so an object never synced leaves nothing
            // behind.
            if (d_created.remove(obj.getKey())) {
                d_out.writeInt(OP_DESTROY);
                d_out.writeInt(obj.getKey());
            }
        } finally {
            d_lock.unlock();
        }
    }

    // ------------------------------------------------------------------
    // calls

    public void lockWriteBuffer()
    {
        // Hold this around execMethod, flush and the reads of its replies, so no other thread's
        // replies are queued in between.
        d_lock.lock();
    }

    public void unlockWriteBuffer()
    {
        d_lock.unlock();
    }

    public void execMethod(Class<?> nativeClass, Object obj, int methodId, Object... args)
    {
        d_lock.lock();
        try {
            // The object must be current on the native side before the call acts on it.
            syncDirty();

            d_out.writeInt(OP_EXEC);
            d_out.writeString(nativeClass.getName());
            // A null object goes out as key 0.
            d_out.writeInt(keyOf(obj));
            d_out.writeInt(methodId);
            d_out.writeInt(args.length);
            for (Object arg : args)
                writeArg(arg);

            // Its Java peer answers the call only at the next flush, after the library has run it.
            d_calls.add(new Call(nativeClass, obj, methodId, args));
        } finally {
            d_lock.unlock();
        }
    }

    public void flush()
    {
        d_lock.lock();
        try {
            syncDirty();

            // The reply buffer is reset only once every queued reply has been read; otherwise new
            // replies are appended after the unread ones.
            if (d_replyEnd == d_reply.position()) {
                d_reply.clear();
                d_replyEnd = 0;
            }
            // An empty command buffer skips the library call. Without the library, the commands
            // are dropped.
            if (isLinked() && d_out.d_buf.position() > 0)
                d_replyEnd += nativeFlush(d_out.d_buf, d_out.d_buf.position(), d_reply, d_replyEnd);
            // Cleared even when unlinked, so commands never pile up.
            d_out.d_buf.clear();

            // Copied first because a peer's exec may call execMethod, and those calls wait for the
            // next flush.
            List<Call> calls = new ArrayList<Call>(d_calls);
            d_calls.clear();
            for (Call call : calls) {
                INativePeer peer = peerOf(call.obj);
                // Calls on objects with no registered peer factory get no Java answer.
                if (peer != null)
                    peer.exec(call.cls, call.id, call.args, this);
            }
        } finally {
            d_lock.unlock();
        }
    }

    private static boolean isLinked()
    {
        // Without the renderer library (for instance in unit tests) the commands have no
        // receiver and are dropped; the Java peers still answer.
        if (s_linked == null) {
            try {
                // Null buffers make this a probe; UnsatisfiedLinkError means the library is not
                // loaded. The result is kept for all later flushes.
                nativeFlush(null, 0, null, 0);
                s_linked = true;
            } catch (UnsatisfiedLinkError e) {
                s_linked = false;
            }
        }
        return s_linked;
    }

    // ------------------------------------------------------------------
    // replies

    public double readDouble()
    {
        // Checked only when assertions are enabled.
        assert d_reply.position() + 8 <= d_replyEnd : "no reply queued";
        return d_reply.getDouble();
    }

    public void readDoubles(double[] into)
    {
        for (int i = 0; i < into.length; ++i)
            into[i] = readDouble();
    }

    public int readInt()
    {
        assert d_reply.position() + 4 <= d_replyEnd : "no reply queued";
        return d_reply.getInt();
    }

    /** Queues reply values; called by the peers while flush answers the calls. */
    public void replyDoubles(double... values)
    {
        ensureReply(8 * values.length);
        for (double v : values) {
            // Absolute puts at d_replyEnd leave the read position where it is.
            d_reply.putDouble(d_replyEnd, v);
            d_replyEnd += 8;
        }
    }

    public void replyInts(int... values)
    {
        ensureReply(4 * values.length);
        for (int v : values) {
            d_reply.putInt(d_replyEnd, v);
            d_replyEnd += 4;
        }
    }

    private void ensureReply(int bytes)
    {
        if (d_replyEnd + bytes <= d_reply.capacity())
            return;
        // Doubles the needed size; for example, 1000 queued bytes plus 48 needed give 2096 bytes.
        ByteBuffer grown = ByteBuffer.allocateDirect(2 * (d_replyEnd + bytes)).order(ByteOrder.nativeOrder());
        int pos = d_reply.position();
        // Copies every queued byte from 0, so absolute offsets stay valid, and then restores the
        // read position.
        d_reply.position(0).limit(d_replyEnd);
        grown.put(d_reply);
        grown.position(pos);
        d_reply = grown;
    }

    // ------------------------------------------------------------------

    private void syncDirty()
    {
        // Repeats because writeNativeData may mark objects dirty again, including ones not yet
        // created.
        while (!d_dirty.isEmpty()) {
            List<INativeObject> dirty = new ArrayList<INativeObject>(d_dirty);
            d_dirty.clear();
            for (INativeObject obj : dirty) {
                Integer key = obj.getKey();
                // CREATE always comes before the object's first UPDATE.
                if (d_created.add(key)) {
                    d_out.writeInt(OP_CREATE);
                    d_out.writeString(obj.resolveNativeClass().getName());
                    d_out.writeInt(key);
                }
                // Cleared before writing, so a change made during writeNativeData marks it dirty
                // again and is synced in the next round.
                obj.markNativeClean();
                d_out.writeInt(OP_UPDATE);
                d_out.writeInt(key);
                obj.writeNativeData(d_out);
            }
        }
    }

    private INativePeer peerOf(Object obj)
    {
        if (!(obj instanceof INativeObject))
            return null;
        INativeObject nObj = (INativeObject) obj;
        INativePeer peer = d_peers.get(nObj.getKey());
        if (peer == null) {
            Function<Object, INativePeer> factory = null;
            synchronized (s_peerTypes) {
                // Walks from the native class up through its superclasses, so a factory registered
                // for a base class serves subclasses; the nearest one wins.
                for (Class<?> c = nObj.resolveNativeClass(); c != null && factory == null; c = c.getSuperclass())
                    factory = s_peerTypes.get(c);
            }
            if (factory == null)
                return null;
            peer = factory.apply(obj);
            // Cached until destroy, so one peer answers every call on that key.
            d_peers.put(nObj.getKey(), peer);
        }
        return peer;
    }

    private static int keyOf(Object peer)
    {
        if (peer == null)
            return 0;
        Integer key = ((INativeObject) peer).getKey();
        return key == null ? 0 : key;
    }

    private void writeArg(Object arg)
    {
        if (arg == null) {
            d_out.writeInt(ARG_NULL);
        } else if (arg instanceof Integer) {
            d_out.writeInt(ARG_INT);
            d_out.writeInt((Integer) arg);
        } else if (arg instanceof Double) {
            d_out.writeInt(ARG_DOUBLE);
            // A double goes out as eight bytes through writeDoubles with one value.
            d_out.writeDoubles((Double) arg);
        } else if (arg instanceof Boolean) {
            d_out.writeInt(ARG_BOOLEAN);
            d_out.writeBoolean((Boolean) arg);
        } else if (arg instanceof Float) {
            d_out.writeInt(ARG_FLOAT);
            d_out.writeFloat((Float) arg);
        } else if (arg instanceof String) {
            d_out.writeInt(ARG_STRING);
            d_out.writeString((String) arg);
        } else if (arg instanceof INativeObject) {
            d_out.writeInt(ARG_PEER);
            d_out.write(arg);
        } else {
            // Other types, such as Long, throw IllegalArgumentException.
            throw new IllegalArgumentException("no native form for " + arg.getClass().getName());
        }
    }

    /**
     * The command buffer, written in native byte order and grown as needed.
     */
    private static class Stream implements INativeStream
    {
        /**
         * Direct and in native byte order, matching the layout the library reads.
         */
        ByteBuffer d_buf = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.nativeOrder());

        private void ensure(int bytes)
        {
            if (d_buf.remaining() >= bytes)
                return;
            // Doubles the needed total; for example, 65530 bytes written plus 8 needed give 131076
            // bytes.
            ByteBuffer grown = ByteBuffer.allocateDirect(2 * (d_buf.position() + bytes)).order(ByteOrder.nativeOrder());
            d_buf.flip();
            // Copies [0, position) and leaves grown positioned after it, so writing resumes where
            // it stopped. Callers must read d_buf again after a write, since it may have been
            // replaced.
            grown.put(d_buf);
            d_buf = grown;
        }

        public void write(Object peer)
        {
            writeInt(keyOf(peer));
        }

        public void writeBoolean(boolean b)
        {
            ensure(1);
            d_buf.put((byte) (b ? 1 : 0));
        }

        public void writeBooleans(boolean... b)
        {
            for (boolean v : b)
                writeBoolean(v);
        }

        public void writeInt(int i)
        {
            ensure(4);
            d_buf.putInt(i);
        }

        public void writeInts(int... i)
        {
            for (int v : i)
                writeInt(v);
        }

        public void writeFloat(float f)
        {
            ensure(4);
            d_buf.putFloat(f);
        }

        public void writeFloats(float... f)
        {
            for (float v : f)
                writeFloat(v);
        }

        public void writeDoubles(double... d)
        {
            ensure(8 * d.length);
            for (double v : d)
                d_buf.putDouble(v);
        }

        public void writeString(String s)
        {
            // The count is in UTF-8 bytes, not chars, so "é" counts 2. A null string throws.
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            ensure(bytes.length);
            d_buf.put(bytes);
        }
    }
}
