/*
 * Exposes shared coroutine dispatchers, each built once by wrapping one executor from
 * ExecutorPool, plus a main context taken from the main scope in Scopes. All of them are set up in
 * static initialisation on first use of the class, so work sent to one dispatcher shares that
 * executor's threads for the life of the process. Loading this class also loads Scopes, because
 * the main context is read from it.
 */
package fi.selbenix.common;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class CoroutineContexts {
    public static final CoroutineDispatcher cpu;
    public static final CoroutineDispatcher cpuPool;
    public static final CoroutineDispatcher fs;
    public static final CoroutineContexts INSTANCE = new CoroutineContexts();
    /**
     * This is the main scope's whole context, so it carries that scope's job as well as its
     * dispatcher, and coroutines launched with it become children of that job.
     */
    public static final CoroutineContext main = Scopes.INSTANCE.getMain().getCoroutineContext();
    public static final CoroutineDispatcher network;

    static {
        ExecutorPool executorPool = ExecutorPool.INSTANCE;
        Executor cpuExecutor = executorPool.getCpuExecutor();
        cpu = ExecutorsKt.from(cpuExecutor);
        Executor cpuPoolExecutor = executorPool.getCpuPoolExecutor();
        cpuPool = ExecutorsKt.from(cpuPoolExecutor);
        Executor fsExecutor = executorPool.getFsExecutor();
        fs = ExecutorsKt.from(fsExecutor);
        Executor networkCpuPool = executorPool.getNetworkCpuPool();
        network = ExecutorsKt.from(networkCpuPool);
    }

    private CoroutineContexts() {
    }

    public final CoroutineDispatcher getCpu() {
        return cpu;
    }

    public final CoroutineDispatcher getCpuPool() {
        return cpuPool;
    }

    public final CoroutineDispatcher getFs() {
        return fs;
    }

    public final CoroutineContext getMain() {
        return main;
    }

    public final CoroutineDispatcher getNetwork() {
        return network;
    }
}
