/*
 * Sends one file as a multipart POST from a background thread with a non-cancelable horizontal
 * progress dialog. When done, it toasts the outcome and passes it to the SyncAndPlayOnCamActivity
 * that owns the task. In AsyncTask order, onPreExecute opens the dialog and doInBackground runs
 * uploadFiles and postMultipart. Progress from the ProgressHttpEntity wrapper reaches
 * updateProgress on the UI thread, and onPostExecute closes the dialog in showResult. The result
 * is the response body, "none" when no login is stored, or null on failure.
 */
package com.alvivel.camera.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mc.lg.CaNetworkUtils;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.album.SyncAndPlayOnCamActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

 public class SyncUploadTask extends AsyncTask<File,Integer,String>{

    private String uploadUrl = "http://";
    private ProgressDialog progressDialog;
    private Context context ;

    /**
     * Size of the built multipart body in bytes, the denominator for every percentage published
     * during the write.
     */
    private long totalLength;

	@Override
	protected String doInBackground(File... files) {

		return uploadFiles(files);
	}
	@Override
    protected void onPostExecute(String result) {
        showResult(result);
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * showResult casts this context to SyncAndPlayOnCamActivity, so the task must be created with
     * one.
     */
    public SyncUploadTask(Context ctx){
        this.context = ctx;
    }
    @Override
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.video_file_upload_hint1));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // 真正实现上传文件
    protected String uploadFiles(File... files){
        MultipartEntityBuilder builder =   MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName("UTF-8"));
        // Only files[0] is uploaded, under the part name "file"; an empty array throws.
        File file = files[0];
        FileBody fileBody = new FileBody(file);
        builder.addPart("file",fileBody);
        HttpEntity multipartEntity =  builder.build();
        totalLength = multipartEntity.getContentLength();
        // 自定义进度监听类
        ProgressHttpEntity progressEntity = new ProgressHttpEntity(multipartEntity,new UploadProgressListener(){
            @Override
            public void onProgress(long transferred) {
            	
                // Percent done, computed in long: 3,000 of 12,000 bytes gives 300,000 / 12,000 =
                // 25.
                publishProgress((int)(transferred*100/totalLength));

            }
        });
        return postMultipart(uploadUrl,progressEntity) ;
    }

    // 显示当前进度
    protected void updateProgress(Integer... values){
        // values[0] is the single percentage passed to publishProgress.
        progressDialog.setProgress(values[0]);

    }


    // 上传完成后显示结果
    protected void showResult(String result){

        progressDialog.dismiss();
       SyncAndPlayOnCamActivity activity = (SyncAndPlayOnCamActivity) context;
        // null stands for a failed request or non-200 reply, "none" for a missing login, and any
        // other string is treated as success.
        if(result!=null) {
            if(result.equals("none")) {
            Toast.makeText(context,context.getString(R.string.pic_shared_fail_hint1) , Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(context,"OK", Toast.LENGTH_SHORT).show();
        }else {
        	Toast.makeText(context,context.getString(R.string.shared_video_net_hint4), Toast.LENGTH_SHORT).show();
        }

        // Runs after every outcome with the activity's current URL and the raw result.
        activity.showShareUnsupported(activity.getCurrentUrl(),result);
        

    }

    /**
     * 以multipart形式通过HttpPost向服务器端推送数据
     * @param url 未使用，实际地址由登录信息生成
     * @param urlEntity HttpEntity实体中包含具体请求的内容
     * @return 服务器端的响应信息；未登录时返回"none"，失败时返回null
     */

    public  String postMultipart(String url,ProgressHttpEntity urlEntity){
        // Each call builds its own client and shuts it down in finally; the 5000 ms limit is for
        // establishing the connection.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpclient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        SharedPreferences sp= context.getSharedPreferences("login", Context.MODE_PRIVATE);

        String userName = sp.getString("keyUsername", "");
        String password = sp.getString("keyPassword", "");
        String snCode = sp.getString("keySNCode", "");

        // Both user name and password must be stored; the request address is built from them and
        // the serial code.
        if(!userName.isEmpty() && !password.isEmpty())  {
           String servUrl = CaNetworkUtils.getInstance().buildQueryString(userName, password, snCode);
           

        HttpPost httppost = new HttpPost(servUrl);
        
        httppost.setEntity(urlEntity);
        try {
            HttpResponse response = httpclient.execute(httppost);
            // Non-200 replies fall through to the final return null.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity resEntity = response.getEntity();
                InputStream is = resEntity.getContent();
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int ch = 0;
                byte[] b = new byte[1024];
                while ((ch = is.read(b)) != -1) {
                    sb.write(b, 0, ch);
                }
                String respondStr = "";
                // Decoded with the platform default charset.
                respondStr = sb.toString();
                return respondStr;
            }
        } catch (ClientProtocolException e) {
            System.out.println("=======================>>>eee1");
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            System.out.println("=======================>>>eee222");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("=======================>>>eee333333");
            e.printStackTrace();
        }finally{
            System.out.println("=======================>>>finally");
            if (httpclient!=null&&httpclient.getConnectionManager()!=null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        }else return "none";
        return null;
    }

}
