package unnamed;

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoOpenBean;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/*
 * The app's server API, one method per endpoint. Every call is a POST; main-API paths are relative
 * to the base URL (ApiClient), form-encoded with the fields below. Every answer is JSON with
 * code (1 = success) and msg, plus the bean's own fields.
 *
 *  #    method               path                  fields (in order)                                   bean
 *  E1   getUserInfo          api/userinfo          token                                               MyBean
 *  E2   getFileCount         api/filecount         userid, type, is_free, is_vip, is_today             FileCountBean
 *  E3   getServiceAddress    api/serviceaddress    (none, empty body)                                  ServiceAddressBean
 *  E4   uploadFile           <server>/<doc|pdf|cad|img>/<op> (full @Url), multipart body: userid,
 *                            AppSecret, serverid, file_key, ..., file; header Referer                  UpFilesBean
 *  E5   checkFileResult      <server>/pollings (full @Url)  file_key, handle_type                      CheckFileResultBean
 *  E6   getDownloadInfo      api/downfileinfo      file_key                                            DownFileInForBean
 *  E7   addTask              api/addtask           file_key, file_name, server, handle_type, file_size,
 *                                                  userid, token, device, package_name                 BaseSocketBean
 *  E8   updateFileState      api/updatefilestate   file_key, state                                     BaseSocketBean
 *  E9   reportError          api/reporterror       version, model, data, error                         BaseSocketBean
 *  E10  sendSmsCode          api/sendsms           mobile, type                                        BaseSocketBean
 *  E11  bindPhone            api/bindphone         mobile, code                                        BaseSocketBean
 *  E12  phoneLogin           api/phonelogin        mobile, code, userid, source                        LoginBean
 *  E13  wechatLogin          api/wechatlogin       code, type, userid, source                          LoginBean
 *  E14  uploadDeviceInfo     api/deviceinfo        token                                               BaseSocketBean
 *  E15  getConfig            api/config            type                                                ConfigBean
 *  E16  getPackageList       api/packagelist       account, userid, client                             PackageListBean
 *  E17  getSinglePackage     api/singlepackage     account                                             SinglePackageBean
 *  E18  submitOrder          api/submitorder       package_id, num, paytype, userid, device,
 *                                                  device_model, account                               BuyPackBean
 *  E19  requestOrderList     api/orderlist         page, size                                          OrderListBean
 *  E20  getIssueTags         api/issuetags         (none, empty body)                                  TagTitleBean
 *  E21  getIssueList         api/issuelist         id                                                  TagTitleBean
 *  E22  submitLogoutReason   api/logoutreason      token, reason                                       BaseSocketBean
 *  E23  queryFiles           api/fileslist         token, keyword, page, pagesize, date, name, type,
 *                                                  sort (int)                                          FilesListBean
 *  E24  rename               api/rename            file_key, new_file_name                             DownFileInForBean
 *  E25  markRead             api/markread          file_key                                            BaseSocketBean
 *  E26  remove               api/remove            file_key                                            BaseSocketBean
 *  E27  share                api/share             type, platform                                      BaseSocketBean
 *  E28  adConfig             api/adconfig          userid, type                                        BannerBean
 *  E29  videoOpen            api/videoopen         userid                                              VideoOpenBean
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("api/userinfo")
    Observable<MyBean> getUserInfo(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/filecount")
    Observable<FileCountBean> getFileCount(@Field("userid") String userid, @Field("type") String type,
            @Field("is_free") String isFree, @Field("is_vip") String isVip, @Field("is_today") String isToday);

    @POST("api/serviceaddress")
    Observable<ServiceAddressBean> getServiceAddress();

    @POST
    Observable<UpFilesBean> uploadFile(@Body RequestBody body, @Url String url, @Header("Referer") String referer);

    @FormUrlEncoded
    @POST
    Observable<CheckFileResultBean> checkFileResult(@Url String url, @Field("file_key") String fileKey,
            @Field("handle_type") String handleType);

    @FormUrlEncoded
    @POST("api/downfileinfo")
    Observable<DownFileInForBean> getDownloadInfo(@Field("file_key") String fileKey);

    @FormUrlEncoded
    @POST("api/addtask")
    Observable<BaseSocketBean> addTask(@Field("file_key") String fileKey, @Field("file_name") String fileName,
            @Field("server") String server, @Field("handle_type") String handleType, @Field("file_size") String fileSize,
            @Field("userid") String userid, @Field("token") String token, @Field("device") String device,
            @Field("package_name") String packageName);

    @FormUrlEncoded
    @POST("api/updatefilestate")
    Observable<BaseSocketBean> updateFileState(@Field("file_key") String fileKey, @Field("state") String state);

    @FormUrlEncoded
    @POST("api/reporterror")
    Observable<BaseSocketBean> reportError(@Field("version") String version, @Field("model") String model,
            @Field("data") String data, @Field("error") String error);

    @FormUrlEncoded
    @POST("api/sendsms")
    Observable<BaseSocketBean> sendSmsCode(@Field("mobile") String mobile, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/bindphone")
    Observable<BaseSocketBean> bindPhone(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/phonelogin")
    Observable<LoginBean> phoneLogin(@Field("mobile") String mobile, @Field("code") String code,
            @Field("userid") String userid, @Field("source") String source);

    @FormUrlEncoded
    @POST("api/wechatlogin")
    Observable<LoginBean> wechatLogin(@Field("code") String code, @Field("type") String type,
            @Field("userid") String userid, @Field("source") String source);

    @FormUrlEncoded
    @POST("api/deviceinfo")
    Observable<BaseSocketBean> uploadDeviceInfo(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/config")
    Observable<ConfigBean> getConfig(@Field("type") String type);

    @FormUrlEncoded
    @POST("api/packagelist")
    Observable<PackageListBean> getPackageList(@Field("account") String account, @Field("userid") String userid,
            @Field("client") String client);

    @FormUrlEncoded
    @POST("api/singlepackage")
    Observable<SinglePackageBean> getSinglePackage(@Field("account") String account);

    @FormUrlEncoded
    @POST("api/submitorder")
    Observable<BuyPackBean> submitOrder(@Field("package_id") String packageId, @Field("num") String num,
            @Field("paytype") String payType, @Field("userid") String userid, @Field("device") String device,
            @Field("device_model") String deviceModel, @Field("account") String account);

    @FormUrlEncoded
    @POST("api/orderlist")
    Observable<OrderListBean> requestOrderList(@Field("page") String page, @Field("size") String size);

    @POST("api/issuetags")
    Observable<TagTitleBean> getIssueTags();

    @FormUrlEncoded
    @POST("api/issuelist")
    Observable<TagTitleBean> getIssueList(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/logoutreason")
    Observable<BaseSocketBean> submitLogoutReason(@Field("token") String token, @Field("reason") String reason);

    @FormUrlEncoded
    @POST("api/fileslist")
    Observable<FilesListBean> queryFiles(@Field("token") String token, @Field("keyword") String keyword,
            @Field("page") String page, @Field("pagesize") String pageSize, @Field("date") String date,
            @Field("name") String name, @Field("type") String type, @Field("sort") int sort);

    @FormUrlEncoded
    @POST("api/rename")
    Observable<DownFileInForBean> rename(@Field("file_key") String fileKey, @Field("new_file_name") String newName);

    @FormUrlEncoded
    @POST("api/markread")
    Observable<BaseSocketBean> markRead(@Field("file_key") String fileKey);

    @FormUrlEncoded
    @POST("api/remove")
    Observable<BaseSocketBean> remove(@Field("file_key") String fileKey);

    @FormUrlEncoded
    @POST("api/share")
    Observable<BaseSocketBean> share(@Field("type") String type, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/adconfig")
    Observable<BannerBean> adConfig(@Field("userid") String userid, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/videoopen")
    Observable<VideoOpenBean> videoOpen(@Field("userid") String userid);
}
