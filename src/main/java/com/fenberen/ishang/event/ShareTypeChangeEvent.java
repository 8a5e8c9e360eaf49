/*
 * Carries no data; an instance conveys only its class.
 */
package com.fenberen.ishang.event;

public class ShareTypeChangeEvent {
}
