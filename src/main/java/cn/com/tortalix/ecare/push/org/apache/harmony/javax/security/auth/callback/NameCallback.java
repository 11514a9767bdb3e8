package cn.com.tortalix.ecare.push.org.apache.harmony.javax.security.auth.callback;

import javax.security.auth.callback.Callback;

/**
 * Asks the CallbackHandlerYxt for a user name (Android has no javax NameCallback).
 */
public class NameCallback implements Callback {

	private final String prompt;
	private String name;

	public NameCallback(String prompt) {
		this.prompt = prompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
