package com.garlavo.nlservices.bean;

/**
 * A session poll reply.
 */
public class NLSessionCheck extends NLResponse {
}
