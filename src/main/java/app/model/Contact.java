/*
 * Holds an email and mobile pair read from a JSON object, plus a label the caller may attach
 * afterwards. The constructor is private, so instances come only from fromJson.
 */
package app.model;

import java.io.Serializable;

import app.util.JsonReader;
import org.json.JSONObject;

public class Contact implements Serializable {
	private String email;
	private String mobile;
	/**
	 * Not read from JSON; it stays null until setLabel is called.
	 */
	private String label;

	private Contact(String email, String mobile) {
		this.email = email;
		this.mobile = mobile;
	}

	public static Contact fromJson(JSONObject jsonObject) {
		String email = JsonReader.getString(jsonObject, "email");
		String mobile = JsonReader.getString(jsonObject, "mobile");
		return new Contact(email, mobile);
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
