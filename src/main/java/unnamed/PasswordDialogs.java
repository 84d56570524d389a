/*
 * Asks for a password to an encrypted ZIP archive and extracts it, reporting through the callback
 * "0" for cancel, "1" for success and "2" for failure. The dialog lives in one static field, so
 * each showPasswordDialog call replaces it and the button handlers dismiss whatever dialog is
 * current when clicked. unzipWithPassword checks the archive, prepares the output directory and
 * extracts, turning failures into toasts and a false result.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.yinleme.ysds.R;

import java.io.File;
import java.io.IOException;

public abstract class PasswordDialogs {
    /**
     * Shared slot overwritten by every showPasswordDialog call.
     */
    public static AlertDialog dialog;

    /**
     * 【辅助方法 - Getter】
     *
     * 获取当前引用或持有的 AlertDialog 实例。
     *
     * @return 当前的 AlertDialog 对象
     */
    public static AlertDialog getDialog() {
        return dialog;
    }

    /**
     * 【核心方法 - 显示对话框】
     *
     * 显示一个用于输入密码的对话框。
     *
     * @param context 上下文对象
     * @param zipFile 要解压的 ZIP 文件
     * @param outputDir 解压文件的目标目录
     * @param callback 密码解压结果的回调接口
     */
    public static void showPasswordDialog(final Context context, final File zipFile, final String outputDir, PasswordCallback callback) {
        PasswordDialogs.dialog = new AlertDialog.Builder(context).create();
        // The custom layout is set on the window after show, so it replaces the default
        // AlertDialog content.
        PasswordDialogs.getDialog().show();
        // Cancelling by touching outside or pressing back closes the dialog without calling the
        // callback.
        PasswordDialogs.getDialog().setCanceledOnTouchOutside(true);
        PasswordDialogs.getDialog().setCancelable(true);
        final Window window = PasswordDialogs.getDialog().getWindow();
        window.setContentView(R.layout.dialog_password);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the EditText take focus and raise the soft keyboard inside the
        // dialog window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText editText = window.findViewById(R.id.dialog_password_edit);
        TextView textView = window.findViewById(R.id.dialog_password_cancel);   // Cancel 按钮（取消/自己放弃操作）
        TextView decompressionView = window.findViewById(R.id.dialog_password_ok);   // 解压按钮

        decompressionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and leaves the dialog open with no callback.
                if (editText.getText().toString().isEmpty()) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                // Extraction runs synchronously inside the click handler before the dialog is
                // dismissed.
                if (PasswordDialogs.unzipWithPassword(zipFile, outputDir, editText.getText().toString())) {
                    callback.onResult("1"); //点击ok按钮后解压成功
                } else {
                    callback.onResult("2"); //点击ok按钮后解压失败
                }
                PasswordDialogs.getDialog().dismiss();
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult("0"); //点击cancel按钮 取消
                PasswordDialogs.getDialog().dismiss();
            }
        });
    }

    /**
     * 【核心方法 - 带密码解压】
     *
     * 尝试使用密码解压 ZIP 文件。
     *
     * @param zipFile 要解压的 ZIP 文件
     * @param outputDir 解压文件的目标目录
     * @param password 解压所需的密码
     * @return 解压是否成功
     */
    public static Boolean unzipWithPassword(File zipFile, String outputDir, String password) {
        // Validity is checked on a reader opened without a password.
        ZipFileReader rar = new ZipFileReader(zipFile);
        if (!rar.isValidZipFile()) {
            ToastUtils.show("压缩文件不合法,可能被损坏.");
            return false;
        }
        File descDir = new File(outputDir);
        if (!descDir.isDirectory()) {
            if (!descDir.exists()) {
                // mkdir creates only the last directory level.
                descDir.mkdir();
            }
        }
        try {
            // The password is given both to the constructor and through setPassword.
            ZipFileReader zipFile1 = new ZipFileReader(zipFile, password.toCharArray());
            zipFile1.setPassword(password.toCharArray());
            zipFile1.extractAll(outputDir);
            return true;
        } catch (IOException e) {
            if (descDir.exists()) {
                // File.delete removes only an empty directory, so it stays if any files were
                // already extracted.
                descDir.delete();
            }
            LogUtil.log("ZipException2:" + e.getMessage());
            // Only the exact message "Wrong Password" gets the re-enter prompt; any other message
            // is shown as is.
            if("Wrong Password".equals(e.getMessage())) {
                ToastUtils.show("请输入正确密码");
            } else {
                ToastUtils.show(e.getMessage());
            }
            return false;
        }
    }
}
