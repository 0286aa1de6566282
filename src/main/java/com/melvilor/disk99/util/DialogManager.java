/*
 * Keeps one shared set of non-cancelable progress dialogs with fixed messages, shown on the
 * activity in Constant.context_loginMonitor. Callers get the single instance from GetInstance,
 * call a show method before a long task and the matching close method when it ends. Each close
 * method dismisses only the dialog that its paired show method last stored. Show and close calls
 * do nothing while that activity is finishing, and the hotspot pair also does nothing while
 * Constant.IS_EXIT is set.
 */
package com.melvilor.disk99.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melvilor.disk99.constant.Constant;

import java.lang.reflect.Field;

/**
 * 加载各种操作时的提示信息
 * 
 */
public class DialogManager {
	/**
	 * Each field holds the dialog most recently created by its show method and stays null until
	 * that method first runs, which is why every close method checks for null first.
	 */
	private ProgressDialog dianlogSearche;// 搜索
	private ProgressDialog dialogHotspotLoad;// 热点服务加载数据
	private ProgressDialog dialogTransferFile;// 正在传送文件
	private ProgressDialog dialogDelFile;// 删除...
	private ProgressDialog dialogOverride;// 覆盖...
	private ProgressDialog dialogExit;// 退出...
	private ProgressDialog dialogRenameFile;// 重命名...
	private ProgressDialog dialogCreateFile;// 新建文件夹...

	/**
	 * Created on the first GetInstance call and reused afterwards, so all callers share the same
	 * dialog fields.
	 */
	private static DialogManager dilogManager = null;

	public static DialogManager GetInstance() {
		if (dilogManager == null) {
			dilogManager = new DialogManager();
		}
		return dilogManager;
	}

	/**
	 * 显示正在加载热点文件数据
	 */
	public void showDialogHotspotLoad() {
		// A new dialog is only created when none is visible, so repeated calls during loading do
		// not stack dialogs.
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()
				&& !Constant.IS_EXIT) {
			// The last false makes the dialog non-cancelable, so the back key cannot close it and
			// only closeDialogHotspotLoad removes it.
			dialogHotspotLoad = ProgressDialog.show(
					Constant.context_loginMonitor, null, "正在加载数据,请稍候...",
					false, false);
		}
	}

	/**
	 * 关闭正在加载热点文件数据
	 */
	public void closeDialogHotspotLoad() {
		if (dialogHotspotLoad != null && dialogHotspotLoad.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()
				&& !Constant.IS_EXIT) {
			dialogHotspotLoad.dismiss();
		}
	}

	/**
	 * 显示搜索正在处理
	 */
	public void showSearcheDialog() {
		// The search dialog checks only that the activity is not finishing; IS_EXIT is not
		// consulted here.
		if ((dianlogSearche == null || !dianlogSearche.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dianlogSearche = ProgressDialog.show(
					Constant.context_loginMonitor, null, "正在搜索,请稍侯...",
					false, false);
		}
	}

	/**
	 * 关闭搜索进度框
	 */
	public void closeSercheDialog() {
		if (dianlogSearche != null && dianlogSearche.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dianlogSearche.dismiss();
		}
	}

	/**
	 * 显示数据文件传输
	 */
	public void showTransferFileDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogTransferFile = ProgressDialog.show(
					Constant.context_loginMonitor, null, "正在处理,请稍侯...",
					false, false);
		}
	}

	/**
	 * 弹出删除文件ProgressDialog
	 */
	public void showDelFileDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogDelFile = ProgressDialog.show(Constant.context_loginMonitor,
					null, "删除处理中,请稍候", false, false);
		}
	}

	/**
	 * 弹出覆盖对话框
	 */
	public void showOverrideDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogOverride = ProgressDialog.show(Constant.context_loginMonitor,
					null, "覆盖处理中,请稍候", false, false);
		}
	}

	/**
	 * 弹出退出对话框
	 */
	public void showExitDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogExit = ProgressDialog.show(Constant.context_loginMonitor,
					null, "正在退出,请稍候", false, false);
		}
	}

	/**
	 * 隐藏数据文件传输Dialog
	 */
	public void closeTransferFileDialog() {
		if (dialogTransferFile != null && dialogTransferFile.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogTransferFile.dismiss();
		}
	}

	/**
	 * 消除删除文件ProgressDialog
	 */
	public void closeDelFileDialog() {
		if (dialogDelFile != null && dialogDelFile.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogDelFile.dismiss();
		}
	}

	/**
	 * 消除覆盖对话框
	 */
	public void closeOverrideDialog() {
		if (dialogOverride != null && dialogOverride.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogOverride.dismiss();
		}
	}

	/**
	 * 消除退出对话框
	 */
	public void closeExitDialog() {
		if (dialogExit != null && dialogExit.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogExit.dismiss();
		}
	}

	/**
	 * 弹出重命名对话框
	 */
	public void showRenameDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogRenameFile = ProgressDialog.show(
					Constant.context_loginMonitor, null, "重命名处理中,请稍候", false,
					false);
		}
	}

	/**
	 * 消除重命名对话框
	 */
	public void closeRenameDialog() {
		if (dialogRenameFile != null && dialogRenameFile.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogRenameFile.dismiss();
		}
	}

	/**
	 * 弹出新建文件夹对话框
	 */
	public void showCreateDialog() {
		if ((dialogHotspotLoad == null || !dialogHotspotLoad.isShowing())
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogCreateFile = ProgressDialog.show(
					Constant.context_loginMonitor, null, "新建文件夹处理中,请稍候", false,
					false);
		}
	}

	/**
	 * 消除新建文件夹对话框
	 */
	public void closeCreateDialog() {
		if (dialogCreateFile != null && dialogCreateFile.isShowing()
				&& !Constant.context_loginMonitor.isFinishing()) {
			dialogCreateFile.dismiss();
		}
	}

	/**
	 * Finds a field named mShowing declared by the dialog's direct superclass, sets it to false
	 * and then calls dismiss; the inline note says this keeps the dialog from closing. The lookup
	 * works only when the dialog's class directly extends the class that declares the field. Any
	 * failure, such as a missing field, is swallowed, so the call then does nothing.
	 */
	public void cannotDismiss(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);// 不能关闭对话框
			dialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * Counterpart of cannotDismiss: sets the same field back to true before dismissing, so a
	 * dialog held open earlier can close; errors are ignored the same way.
	 */
	public void canDismiss(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
			dialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * Closes the hotspot, create, rename, delete, override and transfer dialogs through their
	 * guarded close methods; the search and exit dialogs are left as they are.
	 */
	public void closeAllDialog() {
		closeDialogHotspotLoad();
		closeCreateDialog();
		closeRenameDialog();
		closeDelFileDialog();
		closeOverrideDialog();
		closeTransferFileDialog();
	}
}
