// Stand-in for the Umeng update SDK (com.umeng.update): details of an available update; nothing reads them.
package com.umeng.update;

/**
 * Has no fields here, unlike the real SDK class, which holds the update's details.
 */
public class UpdateResponse {
}
