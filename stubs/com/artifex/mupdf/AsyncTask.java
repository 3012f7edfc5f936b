// Stand-in for com.artifex.mupdf.AsyncTask, MuPDF's private copy of the platform AsyncTask (MuPDF is
// not served by any registry). It is the platform class itself: execute, executeOnExecutor,
// THREAD_POOL_EXECUTOR, Status, getStatus, cancel, isCancelled and the callbacks are inherited.
package com.artifex.mupdf;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
