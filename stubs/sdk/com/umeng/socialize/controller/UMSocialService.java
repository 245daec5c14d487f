/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the share/sign-in service type. The app
 * only declares a field of this type and never calls it, so it has no members.
 */
package com.umeng.socialize.controller;

public interface UMSocialService {
}
