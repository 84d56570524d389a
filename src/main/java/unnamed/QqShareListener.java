package unnamed;

/** Told how a QQ share ended. */
public class QqShareListener {
    public void onError(String message) {
        LogUtil.log("QQ分享", "出错: " + message);
        ToastUtils.show("分享失败");
    }
}
