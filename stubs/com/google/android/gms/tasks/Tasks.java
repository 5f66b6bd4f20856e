// Stand-in for Google Play services tasks (see Task): a task is complete when it is made, so
// await gives its result, or its failure, at once.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
	private Tasks() {
	}

	public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
		// There is no main-thread check here, unlike the real await, which throws there.
		if (!task.isSuccessful()) {
			throw new ExecutionException(task.getException());
		}
		return task.getResult();
	}
}
