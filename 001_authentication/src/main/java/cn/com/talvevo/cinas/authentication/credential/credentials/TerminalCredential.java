/*
 * Carries a terminal's characteristic string, fixed at construction, as the credential for
 * terminal-device authentication.
 */
package cn.com.talvevo.cinas.authentication.credential.credentials;

/**
 * Title: 终端设备认证凭证<br/>
 */
public class TerminalCredential {

	/** 终端特征码 */
	private String characteristic;

	public TerminalCredential(String characteristic) {
		this.characteristic = characteristic;
	}

	public String getCharacteristic() {
		return characteristic;
	}
}
