package com.garlavo.android.adobepass.bean;

/**
 * The protected resource a media token is asked for. The app validates its tokens without
 * naming one, so it holds nothing.
 */
public class ResourceInfo {
}
