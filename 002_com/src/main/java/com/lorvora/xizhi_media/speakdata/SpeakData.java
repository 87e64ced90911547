/*
 * Empty base type that SpeakThreeData and SpeakTwoData both extend; it carries no state.
 */
package com.lorvora.xizhi_media.speakdata;

public class SpeakData {
}
