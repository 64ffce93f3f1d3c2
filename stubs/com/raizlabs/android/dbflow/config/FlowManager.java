package com.raizlabs.android.dbflow.config;

// Stand-in for DBFlow 4, written for this project: holds the app's DatabaseHolder (the class
// com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder) and a background thread on which
// async saves run in order. A synchronous query first waits for the saves queued before it.

import android.content.Context;
import android.util.Log;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FlowManager {
    private static volatile Context context;
    private static volatile DatabaseHolder holder;
    private static volatile Thread asyncThread;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        asyncThread = new Thread(r, "DBFlow async");
        asyncThread.setDaemon(true);
        return asyncThread;
    });
    private static Future<?> lastAsync;

    /** Opens nothing yet: each database is opened on first use. A new call replaces the last. */
    public static void init(Context context) {
        try {
            init(context, (DatabaseHolder) Class.forName(FlowManager.class.getPackage().getName()
                    + ".GeneratedDatabaseHolder").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No GeneratedDatabaseHolder in the build", e);
        }
    }

    public static void init(Context context, DatabaseHolder databaseHolder) {
        awaitAsync();
        synchronized (FlowManager.class) {
            replace(context, databaseHolder);
        }
    }

    private static void replace(Context context, DatabaseHolder databaseHolder) {
        if (holder != null) {
            for (DatabaseDefinition database : holder.databases) {
                database.close();
            }
        }
        FlowManager.context = context.getApplicationContext();
        holder = databaseHolder;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        if (holder == null || !holder.adapters.containsKey(table)) {
            throw new IllegalArgumentException("No table registered for " + table);
        }
        return (ModelAdapter<T>) holder.adapters.get(table);
    }

    public static ModelAdapter getInstanceAdapter(Class<?> table) {
        return getModelAdapter(table);
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        getModelAdapter(table);
        return holder.databaseForTable.get(table);
    }

    public static synchronized void runAsync(Runnable runnable) {
        lastAsync = ASYNC.submit(runnable);
    }

    /** Waits until the async work queued so far is done, unless called from that work. */
    static void awaitAsync() {
        Future<?> last;
        synchronized (FlowManager.class) {
            last = lastAsync;
        }
        if (last != null && Thread.currentThread() != asyncThread) {
            try {
                last.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // The failed save was already left out; the caller's own work goes on.
                Log.e("FlowManager", "Async save failed", e.getCause());
            }
        }
    }
}
