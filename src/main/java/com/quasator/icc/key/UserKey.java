/*
 * Reads a user ID and key from the user settings XML into a statically cached instance;
 * getInstance parses only on its first call, while reload always re-parses and replaces the cache.
 */
package com.quasator.icc.key;

import com.quasator.icc.util.UserInfoXMLUtils;

import org.dom4j.Document;
import org.dom4j.Element;

public class UserKey {
	
	private static UserKey uk = null;
	
	//用户ID
	private String userId;
	
	//用户钥匙
	private String userKey;
	
	public static UserKey getInstance() {
		if(uk == null) {
			uk = convertXMLToUserKey();
		}
		return uk;
	}
	
	public static UserKey reload(){
		// Callers still holding the previous instance keep its old values.
		uk = convertXMLToUserKey();
		return uk;
	}
	
	private static UserKey convertXMLToUserKey() {
		Document doc = UserInfoXMLUtils.load(UserInfoXMLUtils.USERSETTING_XML);
		// A missing document or root returns an instance whose fields stay null, whereas missing
		// elements below yield empty strings.
		if(doc == null) {
			return new UserKey();
		}
		
		Element root = doc.getRootElement();
		if(root == null) {
			return new UserKey();
		}
		Element uidEle = root.element("userId");
		Element ukeyEle = root.element("userKey");
		
		String uid = uidEle == null ? "" : uidEle.getText();
		String ukey = ukeyEle == null ? "" : ukeyEle.getText();
		
		UserKey uk = new UserKey();
		uk.setUserId(uid);
		uk.setUserKey(ukey);
		
		return uk;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	

}
