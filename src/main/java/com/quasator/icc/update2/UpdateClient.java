/*
 * Checks for a client update and opens the right window for it. The code reads the local update
 * XML from the working directory, takes the text of its download element as a URL, and fetches the
 * server's update info from that URL through SparkAPI. compareVersion reads the same XML file
 * again for the local version and compares the two versions part by part. update then opens either
 * the download window or the prompt. main and startUpdate follow the same path, but only
 * startUpdate reports through its return value whether a window was opened. Every parse uses
 * createReader, so external entities and external DTDs are not loaded.
 */
package com.quasator.icc.update2;

import com.quasator.icc.util.ConfigConstants;
import com.quasator.upfile.bean.ICCUpdateInfo;
import com.quasator.upfile.sparkapi.SparkAPI;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class UpdateClient {

	private static Logger logger = Logger.getLogger(UpdateClient.class);

	public static final String LOCAL_XMLFILE_PATH = "config/update.xml";
	
	public static void main(String[] args) {
		File localXMLFile = new File(System.getProperty("user.dir") + File.separator + ConfigConstants.UPDATE_XML);
		// If the file is missing or is not a regular file, the check ends quietly with no window
		// shown.
		if(!localXMLFile.isFile() || !localXMLFile.exists()){
			return;
		}
		SAXReader reader = createReader();
		Document document = null;
		try {
			document = reader.read(localXMLFile);
		} catch (DocumentException e) {
			return;
		}
		Element rootElement = document.getRootElement();
		if(rootElement == null){
			return;
		}
		Element downloadElement = rootElement.element("download");
		//新版本信息下载地址
		String url = downloadElement!=null?downloadElement.getText():"1";
		ICCUpdateInfo iccUpdateInfo = new ICCUpdateInfo();
		try {
			iccUpdateInfo = SparkAPI.getICCUpdateInfo(url);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		if(compareVersion(iccUpdateInfo)){
			update(iccUpdateInfo);
		}
	}
	
	/**
	 * Returns true only when the server version is newer and a window has been opened. A missing
	 * file, root or download element, a parse error or a network error each return false.
	 */
	public static boolean startUpdate(){
		File localXMLFile = new File(System.getProperty("user.dir") + File.separator + ConfigConstants.UPDATE_XML);
		if(!localXMLFile.isFile() || !localXMLFile.exists()){
			return false;
		}
		
		SAXReader reader = createReader();
		Document document = null;
		try {
			document = reader.read(localXMLFile);
		} catch (DocumentException e) {
			logger.error("",e);
			return false;
		}
		
		Element rootElement = document.getRootElement();
		if(rootElement == null){
			return false;
		}
		
		Element downloadElement = rootElement.element("download");
		if(downloadElement == null){
			return false;
		}
		String url = downloadElement.getText();
		ICCUpdateInfo iccUpdateInfo = new ICCUpdateInfo();
		try {
			iccUpdateInfo = SparkAPI.getICCUpdateInfo(url);
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.error("网络连接中断，请重试", e1);
			return false;
		}
		// If the versions are equal, or the local version is newer, no window is opened.
		if(compareVersion(iccUpdateInfo)){
			update(iccUpdateInfo);
			return true;
		}else{
			return false;
		}
	}

	//比较客户端与更新服务器上的版本号
	public static boolean compareVersion(ICCUpdateInfo iccUpdateInfo){
		// The local file is read again here, so this method can also be called on its own with
		// update info fetched elsewhere.
		File localXMLFile = new File(System.getProperty("user.dir") + File.separator + ConfigConstants.UPDATE_XML);
		if(!localXMLFile.isFile() || !localXMLFile.exists()){
			logger.info("版本信息文件不存在");
			return false;
		}
		SAXReader reader = createReader();
		Document document = null;
		try {
			document = reader.read(localXMLFile);
		} catch (DocumentException e) {
			logger.error("",e);
			return false;
		}
		Element rootElement = document.getRootElement();
		if(rootElement == null){
			return false;
		}
		//获取当前版本号
		Element versionElement = rootElement.element("version");
		// A missing version element gives an empty string. Parsing it throws, and the catch below
		// turns that into false.
		String currentVersion = versionElement==null?"":versionElement.getText();
		//新版本版本号
		String newVersion = iccUpdateInfo.getVersion()==null?"":iccUpdateInfo.getVersion();
		try{
			// Compares the parts from left to right. For example, new 1.2.0 against current 1.1.5
			// returns true at the second part. If the first two parts are equal, both versions
			// need a third part; a shorter version or a non-numeric part throws and is caught as
			// false.
			String[] currentVersionArr = currentVersion.split("\\.");
			String[] newVersionArr = newVersion.split("\\.");
			// newVersion:1.0.0 currentVersion:2.0
			int newVersionI = Integer.parseInt(newVersionArr[0]);
			int currentVersionI = Integer.parseInt(currentVersionArr[0]);
			if(newVersionI<currentVersionI){
				return false;
			}
			if(newVersionI>currentVersionI){
				return true;
			}
			// newVersion:1.0.0 currentVersion:1.1.0
			newVersionI = Integer.parseInt(newVersionArr[1]);
			currentVersionI = Integer.parseInt(currentVersionArr[1]);
			if(newVersionI<currentVersionI){
				return false;
			}
			if(newVersionI>currentVersionI){
				return true;
			}
			// newVersion:1.0.0 currentVersion:1.0.1
			newVersionI = Integer.parseInt(newVersionArr[2]);
			currentVersionI = Integer.parseInt(currentVersionArr[2]);
			if(newVersionI<currentVersionI){
				return false;
			}
			// Equal versions reach this line and return false, so only a larger third part returns
			// true.
			if(newVersionI<=currentVersionI){
				return false;
			}
			return true;			
		}catch(Exception e){
			logger.error("",e);
			return false;
		}
	}
	
	//创建不解析外部实体的XML读取器
	private static SAXReader createReader(){
		// A feature the parser rejects is only logged, and the reader is still returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.error("",e);
		}
		return reader;
	}
	
	private static void update(ICCUpdateInfo iccUpdateInfo) {
		// A forceUpdate of 1 skips the prompt and opens the download window directly. Any other
		// value shows the prompt, where the user may decline.
		if(iccUpdateInfo.getForceUpdate() == 1){
			//强制更新
			new UpdatingFrame(iccUpdateInfo).setVisible(true);
			return;
		}
		//非强制更新
		new UpdateFrame(iccUpdateInfo).setVisible(true);
	}


	
}
