/*
 * Serializable value holder for a response's outcome: a type code, an error code with optional
 * message, an open id and a transaction string. Getters and setters read and replace fields
 * without checks, so any value, null included, is stored as given.
 */
package com.rentarix.fxyyapp.wxapi;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private int mRespType;
	private int mErrCode;
	private String mErrStr;
	private String mOpenId;
	private String mTransaction;

	/**
	 * Leaves both codes at 0 and all three strings null.
	 */
	public BaseResponse() {
	}

	/**
	 * The message, open id and transaction stay null.
	 */
	public BaseResponse(int respType, int errCode) {
		mRespType = respType;
		mErrCode = errCode;
	}

	public BaseResponse(int respType, int errCode, String errStr, String openId, String trans) {
		mRespType = respType;
		mErrCode = errCode;
		mErrStr = errStr;
		mOpenId = openId;
		mTransaction = trans;
	}

	public int getRespType() {
		return mRespType;
	}

	public void setRespType(int respType) {
		mRespType = respType;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public void setErrCode(int errCode) {
		mErrCode = errCode;
	}

	public String getErrStr() {
		return mErrStr;
	}

	public void setErrStr(String errStr) {
		mErrStr = errStr;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getTransaction() {
		return mTransaction;
	}

	public void setTransaction(String transaction) {
		mTransaction = transaction;
	}
}
