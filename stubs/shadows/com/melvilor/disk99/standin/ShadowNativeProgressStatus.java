/*
 * Stand-in for the native library 99pan_jni: the accessors of a NativeProgressStatus bound by QueryProgressStatus to a transfer.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.NativeProgressStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.LongBuffer;

@Implements(NativeProgressStatus.class)
public class ShadowNativeProgressStatus {
	@RealObject
	private NativeProgressStatus real;

	/** The transfer, or null for a holder never bound or one of a library that has ended. */
	private Transfers.Transfer transfer() {
		Object data = Server.get().data(real.GetPointer());
		return data instanceof Transfers.Transfer ? (Transfers.Transfer) data : null;
	}

	private Transfers transfers() {
		return Server.get().transfers;
	}

	/** Percent done, 0-100. */
	@Implementation
	protected int GetProgress(long dwStatusNo) {
		return transfer() == null ? 0 : transfers().progress(transfer());
	}

	/** Bytes per second; 0 while nothing moves. */
	@Implementation
	protected long GetCurrentSpeed(long dwStatusNo, LongBuffer dwCurrentSpeed) {
		dwCurrentSpeed.put(0, transfer() == null ? 0 : transfers().speed(transfer()));
		return transfer() == null ? Server.NOT_EXIST : Server.OK;
	}

	@Implementation
	protected long Stop() {
		return transfer() == null ? Server.NOT_EXIST : transfers().stop(transfer());
	}

	/** 25 when the transfer goes on under the same cookie. */
	@Implementation
	protected long Resume(int dwStatusNo) {
		return transfer() == null ? Server.NOT_EXIST : transfers().resume(transfer());
	}

	@Implementation
	protected long Cancel(int dwStatusNo) {
		return transfer() == null ? Server.NOT_EXIST : transfers().cancel(transfer());
	}
}
