package com.belroria.source.system;

import android.os.Looper;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 文件下载辅助类
 *
 */
public class FileDownLoadUtil {
/**
 * volatile so that the double-checked lock in getInstance never hands out a partly built instance.
 */
private static volatile FileDownLoadUtil instance = null;
	
	public static FileDownLoadUtil getInstance() {   
		   if (instance == null) {    
			   synchronized (FileDownLoadUtil.class) {     
				   if (instance == null) {      
					   instance = new FileDownLoadUtil();     
				   }    
			   }   
		   }   
		   return instance;  
	}
	
    protected FileDownLoadUtil(){
	}
    /**
     * 下载文件
     * @param fileUrl 文件地址
     * @param targetPath 本地目标路径
     * @return 
     */
    public HttpHandler downLoad(String fileUrl,String targetPath){
    	return downLoad(fileUrl,targetPath,null);
    }
    /**
     * 下载文件
     * @param fileUrl 文件地址
     * @param targetPath 本地目标路径
     * @param ajaxCallBack 回调函数
     * @return
     */
    public HttpHandler downLoad(String fileUrl,String targetPath,AjaxCallBack<File> ajaxCallBack){
    	FinalHttp fh = new FinalHttp();
		fh.getHttpClient();
		// 如果是主线程
		
		if (Thread.currentThread() == Looper.getMainLooper().getThread()){
			// On the main thread the download is only started, and its handler is returned at
			// once.
			return fh.download(fileUrl, targetPath, ajaxCallBack);
		} else {
			// 如果不是主线程则，设置当前线程可以存在
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			// The download's end quits this thread's looper, after the caller's callback is told.
			HttpHandler hh =fh.download(fileUrl, targetPath, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					if (ajaxCallBack != null) {
						ajaxCallBack.onSuccess(t);
					}
					looper.quit();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (ajaxCallBack != null) {
						ajaxCallBack.onFailure(t, strMsg);
					}
					looper.quit();
				}
			});
			// loop() blocks until this thread's looper quits, so hh is returned only then.
			// prepare() throws if the thread already has a looper, so call this at most once per
			// worker thread.
			Looper.loop();
			return hh;
		}
		
    }
}
