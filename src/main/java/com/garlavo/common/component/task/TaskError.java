/*
 * Failure kinds: connection failed, data missing, or data that could not be parsed.
 */
package com.garlavo.common.component.task;

/**
 * Why a task gave no result.
 */
public enum TaskError {
    CONNECTION_ERROR, DATA_NOT_FOUND, DATA_PARSE_ERROR
}
