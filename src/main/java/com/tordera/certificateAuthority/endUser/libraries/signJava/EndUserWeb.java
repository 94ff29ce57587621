package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EndUserWeb 
{
	EndUserProxySettings settings = null;
	
	public EndUserWeb(EndUserProxySettings proxySettings)
	{
		settings = proxySettings;
	}
	private HttpURLConnection CreateConnection(String url) 
	{
		HttpURLConnection conn = null;
		try
		{
            URL targetUrl = new URL(url);
			// The proxy is set through JVM system properties, which apply to every HTTP connection
			// in the process, not just this one.
			if(settings.GetUseProxy())
			{
	            System.setProperty("http.proxyHost", settings.GetAddress());
	            System.setProperty("http.proxyPort", settings.GetPort());
	 
	            conn = (HttpURLConnection)targetUrl.openConnection();
	            if(!settings.GetAnonymous())
	            {//Пользователь задал логин/пароль
					// Proxy credentials are sent as user:password passed through
					// EndUserBASE64Converter.Encode, prefixed with "Basic".
					String text = new String( settings.GetUser() + ":" + settings.GetPassword() );
					String encodedText = new String( EndUserBASE64Converter.Encode(text.getBytes()) );
					String basicAuth = "Basic " + encodedText;  
					conn.setRequestProperty("Proxy-Authorization", basicAuth);
	            }
			}
			else//без прокси-сервера
				conn = (HttpURLConnection)targetUrl.openConnection();
	        conn.setDoInput(true);
	        conn.setDoOutput(true);

	        conn.setRequestProperty("Accept", "*/*");
	        conn.setRequestProperty("Pragma", "no-cache");

	        conn.setInstanceFollowRedirects(false);
		}
		catch(Exception e)
		{
			// On failure the result is null, so the caller's next call on it throws inside the
			// caller's own try block, and the caller then returns null too.
			conn = null;
		}
		return conn;
	}
	public byte[] DownloadFile(String url)
	{
		byte[] res = null;
		try
		{
			HttpURLConnection conn = CreateConnection(url);
	        conn.setRequestMethod("GET");

	        conn.connect();
	        //читаем результат
        	InputStream is = conn.getInputStream();
        		// For error statuses, HttpURLConnection's getInputStream throws, which lands in
        		// the catch and yields null.
        		ByteArrayOutputStream os = new ByteArrayOutputStream();
        		int nRead;
        		// The response is read in 1024-byte chunks until read returns -1.
        		byte[] data = new byte[1024];
        		while ((nRead = is.read(data)) != -1) 
        		  os.write(data, 0, nRead);
            		os.close();
            is.close();
            
            res = os.toByteArray();
            
	        conn.disconnect();
		}
		catch(Exception e)
		{
			res = null;
		}
		return res;
	}
	public byte[] UploadFile(String url, byte[] Data)
	{
		byte[] res = null;
		try
		{
			HttpURLConnection conn = CreateConnection(url);
			
	        conn.setRequestMethod("POST");
	        
	        conn.setRequestProperty("Referer", url);
	        // Content-Length is taken from the body size and has to be set before connect.
	        conn.setRequestProperty("Content-Length", Integer.toString(Data.length));
	        
	        conn.connect();
            
            //отправляем файл
            if(Data!=null && Data.length!=0)
            {
	            // The body is written only when it is non-empty; the response is read either way.
	            OutputStream wr = conn.getOutputStream();
		            wr.write(Data);
		            wr.flush();
		            wr.close();
            }
    		//читаем результат
        	InputStream is = conn.getInputStream();
        		ByteArrayOutputStream os = new ByteArrayOutputStream();
        		int nRead;
        		byte[] data = new byte[1024];
        		while ((nRead = is.read(data)) != -1) 
        		  os.write(data, 0, nRead);
            		os.close();
            is.close();
            
            res = os.toByteArray();
            
	        conn.disconnect();
		}
		catch(Exception e)
		{
			res = null;
		}
		return res;	
	}
}
