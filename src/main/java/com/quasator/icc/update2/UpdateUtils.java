/*
 * Static helpers for the updater: they apply the system look and feel, read a properties file
 * under the working directory, prepare an HTTP connection, launch an external command, parse an
 * XML file with dom4j and set a frame's background alpha. The methods that can fail catch their
 * checked exceptions and log or print them instead of throwing. They then hand back null, or for
 * properties an object that may be empty, so callers must check the result.
 */
package com.quasator.icc.update2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

import java.awt.Color;

public class UpdateUtils {
	private static Logger logger = Logger.getLogger(UpdateUtils.class);

	/**
	 * 设置本地系统外观
	 */
	public static void setLookAndFeel(){
		// Failures are only printed; the default cross-platform look and feel stays in place.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  加载程序的配置文件(*.properties)
	 * @param path 要加载的配置文件的相对路径
	 * @return 加载到的属性，加载失败时为空
	 */
	public static Properties getPropertiesConfig(String path){
		// Returned even when loading fails, so callers get an empty (or partially filled, if
		// reading broke midway) object rather than null.
		Properties properties = new Properties();// 创建一个Properties对象
		// 获取要加载的资源文件的全路径
		String fileName = System.getProperty("user.dir") + File.separator + path;
		// Declared outside the try so the finally block can close it whether or not loading
		// succeeded.
		InputStream inputStream = null;
		try {
			// 将要读取的配置文件转换成输入流
			inputStream = new FileInputStream(fileName);
			properties.load(inputStream);// 调用Properties的load方法加载输入流，即可获得属性文件中的属性名及属性值
		} catch (FileNotFoundException e) {
			logger.error("error: "+path+" is not exist in path:");
		} catch (IOException e) {
			logger.error("error: 加载"+path+"文件时出错");
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("error :关闭"+path+"文件流时出错");
				}
			}
		}
		return properties;
	}

    /**
     * Configures but does not connect; returns null when the URL is malformed or opening fails.
     */
    public static HttpURLConnection createURLConnection(String urlstring) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Length", "1000"); // 1kb
            // Only the connect timeout is limited, to 5000 ms; reads use the default timeout.
            urlConnection.setConnectTimeout(5000);
            // Chunked streaming with 1024-byte chunks only affects a request body if one is
            // written.
            urlConnection.setChunkedStreamingMode(1024);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        } catch (ProtocolException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return urlConnection;
    }


    /**
     * Runtime.exec(String) splits the command on whitespace, so a path containing spaces is broken
     * into separate arguments. Returns null if starting fails; the process is not awaited.
     */
    public static Process performCommand(String command ){
    	Process p = null;
    	//创建进程
		try {
			p = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
    }
    
    /**
     *  读取xml文件返回Document
     * @param updateInfoXMLPath 配置文件的绝对路径
     * @return Document
     */
    public synchronized static Document load(String updateInfoXMLPath) {
        // Stays null when parsing fails; the method is synchronized on the class, so concurrent
        // loads run one at a time.
        Document document = null;
        SAXReader reader = new SAXReader();
        File xmlFile = new File(updateInfoXMLPath);
        try {
			document = reader.read(xmlFile);
		} catch (DocumentException e) {
			logger.error(e.getMessage(),e);
		}
        return document;
    }

    /**
     * 另一种设置窗体背景透明的方式
     * @param window
     * @param isOpaque
     */
    public static void setWindowOpaque(JFrame window, boolean isOpaque) {
        // Alpha 0 makes the background fully transparent and 255 fully opaque; a non-opaque
        // background needs an undecorated frame, which is why the frame calls setUndecorated
        // before this.
        window.setBackground(new Color(0, 0, 0, isOpaque ? 255 : 0));
    }
}
