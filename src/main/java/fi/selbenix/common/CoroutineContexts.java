package fi.selbenix.common;

import java.util.concurrent.Executor;

import unnamed.f34;
import unnamed.ok2;
import unnamed.uk2;

/**
 * Shared coroutine contexts, one per ExecutorPool executor, so each kind of work runs on its own
 * executor.
 */
public final class CoroutineContexts {
    private static final uk2 cpu;
    private static final uk2 cpuPool;
    private static final uk2 fs;
    public static final CoroutineContexts INSTANCE = new CoroutineContexts();
    /**
     * Taken from Scopes, so Scopes is initialised while this class loads.
     */
    private static final ok2 main = Scopes.INSTANCE.getMain().getCoroutineContext();
    private static final uk2 network;

    static {
        ExecutorPool executorPool = ExecutorPool.INSTANCE;
        Executor cpuExecutor = executorPool.getCpuExecutor();
        cpu = new f34(cpuExecutor);
        Executor cpuPoolExecutor = executorPool.getCpuPoolExecutor();
        cpuPool = new f34(cpuPoolExecutor);
        Executor fsExecutor = executorPool.getFsExecutor();
        fs = new f34(fsExecutor);
        Executor networkCpuPool = executorPool.getNetworkCpuPool();
        network = new f34(networkCpuPool);
    }

    private CoroutineContexts() {
    }

    public final uk2 getCpu() {
        return cpu;
    }

    public final uk2 getCpuPool() {
        return cpuPool;
    }

    public final uk2 getFs() {
        return fs;
    }

    public final ok2 getMain() {
        return main;
    }

    public final uk2 getNetwork() {
        return network;
    }
}
