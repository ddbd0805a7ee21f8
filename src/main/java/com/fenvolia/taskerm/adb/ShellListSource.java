/*
 * Base for actions that run one shell command and parse its output into a list. getCommand
 * supplies the command text and parse turns the output into the list. fromAdb sends the command
 * through AdbWifiManager and fromShell through ShellRunner, and both reject an empty parsed list.
 * Both go through cachedOrRun, which keeps the last successful local list in cached and replays it
 * while isCacheEnabled returns true.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.content.Context;

import com.fenvolia.taskerm.settings.SettingsUtils;
import com.fenvolia.taskerm.util.CommandRequest;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public abstract class ShellListSource<TList extends ArrayList<?>> implements ShellAction {
    private boolean cacheEnabled;
    /**
     * Last list produced by a local run while caching was on. fromAdb to localhost and fromShell
     * share it, so a result from one can answer the other.
     */
    private TList cached;

    public abstract TList parse(String raw);

    protected abstract String getCommand();

    protected boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    // Reuses the cached list for local runs when caching is enabled; otherwise runs the block.
    private final Single<TList> cachedOrRun(boolean isLocalHost, final Function0<? extends Single<TList>> block) {
        // The block is invoked only on a cache miss, so a hit runs no command. Two calls made
        // before the first one succeeds both run the block, and the later success overwrites
        // cached.
        return this.isCacheEnabled() && isLocalHost ? (this.cached != null ? Single.just(this.cached) : block.invoke().doOnSuccess(new Consumer<TList>() {
            @Override
            public void accept(TList it) {
                ShellListSource.this.cached = it;
            }
        })) : block.invoke();
    }

    // Bits of mask select the defaults: 2 = port, 4 = host, 8 = timeout.
    public static Single fromAdb$default(ShellListSource shellListSource, Context context, int port, String host, int timeout, int mask, Object obj) {
        // A non-null obj marks a super call with default arguments, which is rejected.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fromAdb");
        }
        // For mask 14 all three defaults apply: the port from settings, host localhost and a 5000
        // ms timeout.
        if ((mask & 2) != 0) {
            port = SettingsUtils.getAdbWirelessPort(context);
        }
        if ((mask & 4) != 0) {
            host = "localhost";
        }
        if ((mask & 8) != 0) {
            timeout = 5000;
        }
        return shellListSource.fromAdb(context, port, host, timeout);
    }

    public final Single<TList> fromAdb(final Context context, final int port, final String host, final int timeout) {

        final class AdbBlock extends Lambda<Single<TList>> implements Function0<Single<TList>> {
            public final Single<TList> execute() {
                return new AdbWifiManager(context).executeCommand(ShellListSource.this.getCommand(), timeout, false, port, host, false).map(new Function<String, TList>() {
                    @Override
                    public TList apply(String it) {
                        TList list = ShellListSource.this.parse(it);
                        // An empty parse result fails the Single with "No items", so an empty list
                        // is never cached.
                        if (list.isEmpty())
                            throw new RuntimeException("No items");
                        return list;
                    }
                });
            }

            AdbBlock() {
                super(0);
            }

            @Override
            public Single<TList> invoke() {
                return execute();
            }
        }
        // Only the literal host "localhost" counts as local, so any other host string skips the
        // cache.
        return cachedOrRun("localhost".equals(host), new AdbBlock());
    }

    public final Single<TList> fromShell(final Context context, final boolean root) {

        final class ShellBlock extends Lambda<Single<TList>> implements Function0<Single<TList>> {
            public final Single<TList> execute() {
                // Runs with a fixed 5000 ms timeout, as root when root is true.
                return ShellRunner.runner.execute(new CommandRequest(ShellListSource.this.getCommand(), root, 5000L)).map(new Function<ProcessResult, TList>() {
                    @Override
                    public TList apply(ProcessResult it) {
                        if (!it.isSuccess()) {
                            // Lines are joined with newlines, and the limit -1 means no
                            // truncation, so the "..." marker is never added.
                            throw new RuntimeException(CollectionsKt.joinToString(it.getError(), "\n", "", "", -1, "...", null));
                        } else {
                            TList list = ShellListSource.this.parse(CollectionsKt.joinToString(it.getOut(), "\n", "", "", -1, "...", null));
                            if (list.isEmpty()) {
                                throw new RuntimeException("No items");
                            } else {
                                return list;
                            }
                        }
                    }
                });
            }

            ShellBlock() {
                super(0);
            }

            @Override
            public Single<TList> invoke() {
                return execute();
            }
        }
        // A shell run is always treated as local, whether or not it runs as root, so it uses and
        // refills the same cache as fromAdb to localhost.
        return cachedOrRun(true, new ShellBlock());
    }
}
