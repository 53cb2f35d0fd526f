/*
 * Closure handed to LetAspect. run ignores args and calls signInWithGPlusBody with the activity
 * and join point held in state[0] and state[1].
 */
package de.daldabex.ui.activities.login;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginOptionsActivity$SignInClosure extends AroundClosure {
	public LoginOptionsActivity$SignInClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		LoginOptionsActivity.signInWithGPlusBody((LoginOptionsActivity) state[0], (JoinPoint) state[1]);
		return null;
	}
}
