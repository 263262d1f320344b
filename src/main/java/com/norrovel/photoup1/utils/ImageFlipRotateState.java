/*
 * Tracks one image orientation in a single static state: values 0–3 are the unflipped image turned
 * by 0, 90, 180 and 270 degrees, and 4–7 the same turns after a flip. rotate steps 90 degrees
 * within the current group, flip switches groups, and clearState returns to 0; every caller shares
 * the same state.
 */
package com.norrovel.photoup1.utils;

public class ImageFlipRotateState {
	public static final int STATE_NORMAL_0 = 0;
	public static final int STATE_NORMAL_90 = 1;
	public static final int STATE_NORMAL_180 = 2;
	public static final int STATE_NORMAL_270 = 3;
	
	public static final int STATE_FLIPPED_0 = 4;
	public static final int STATE_FLIPPED_90 = 5;
	public static final int STATE_FLIPPED_180 = 6;
	public static final int STATE_FLIPPED_270 = 7;
	
	public static int currentState = STATE_NORMAL_0;
	
	/**
	 * Flipping reverses the turn direction, so angle a maps to (360 - a) mod 360: NORMAL_90 (1)
	 * becomes FLIPPED_270 (7), and flipping again gives 1 back. Values outside 0–7 are returned
	 * unchanged.
	 */
	public static int flip() {
		switch (currentState) {
		case STATE_NORMAL_0:
			currentState = STATE_FLIPPED_0;
			break;
		case STATE_NORMAL_90:
			currentState = STATE_FLIPPED_270;
			break;
		case STATE_NORMAL_180:
			currentState = STATE_FLIPPED_180;
			break;
		case STATE_NORMAL_270:
			currentState = STATE_FLIPPED_90;
			break;
		case STATE_FLIPPED_0:
			currentState = STATE_NORMAL_0;
			break;
		case STATE_FLIPPED_90:
			currentState = STATE_NORMAL_270;
			break;
		case STATE_FLIPPED_180:
			currentState = STATE_NORMAL_180;
			break;
		case STATE_FLIPPED_270:
			currentState = STATE_NORMAL_90;
			break;
		default:
			break;
		}
		return currentState;
	}
	
	/**
	 * Four calls return to the start; from 7 the next state is 4, never crossing into the other
	 * group.
	 */
	public static int rotate() {
		switch (currentState) {
		case STATE_NORMAL_0:
			currentState = STATE_NORMAL_90;
			break;
		case STATE_NORMAL_90:
			currentState = STATE_NORMAL_180;
			break;
		case STATE_NORMAL_180:
			currentState = STATE_NORMAL_270;
			break;
		case STATE_NORMAL_270:
			currentState = STATE_NORMAL_0;
			break;
		case STATE_FLIPPED_0:
			currentState = STATE_FLIPPED_90;
			break;
		case STATE_FLIPPED_90:
			currentState = STATE_FLIPPED_180;
			break;
		case STATE_FLIPPED_180:
			currentState = STATE_FLIPPED_270;
			break;
		case STATE_FLIPPED_270:
			currentState = STATE_FLIPPED_0;
			break;
		default:
			break;
		}
		return currentState;
	}
	
	public static void clearState() {
		currentState = STATE_NORMAL_0;
	}
}
