/*
 * Empty type handed to LoginFinishListener.OnLoginSuccess; it declares no members.
 */
package com.ly.child.account;

public class LoginInfo {
}
