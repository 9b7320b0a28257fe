/*
 * Runs idle face animations for seats 1 to 3 of a four-seat table. Static parallel tables give
 * each of 18 faces seven animation entries (image, layer, subtype, frequency, duration), and the
 * constructor turns them into FaceAnimation objects in faceAnimations. initPlayerAnimations binds
 * the ImageViews and a face row to each seat. startAnimateFacesTimer then starts a Handler loop
 * that calls updateFaces every 200 ms, and stopAnimateFacesTimer cancels that loop and drops the
 * views. On each tick, updateFaces dims seats whose status is K_SitOut and may pick a new random
 * overlay for each seat, which it shows on that seat's eyes layer or mouth layer.
 */
package uk.co.zalnovik.euchre;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.Random;

public class FaceManager {

	/**
	 * The type decides which overlay view gets the image: ANIM_EYES entries go to the faceAnims
	 * view of the seat, and ANIM_MOUTH entries go to the faceAnims2 view.
	 */
	private static final int ANIM_EYES						= 0;
	private static final int ANIM_MOUTH						= 1;
	/**
	 * When the seat's current animation has subtype BLINK, the next change is forced to a NORMAL
	 * entry of the same type, so a blink or wink lasts a single cycle.
	 */
	private static final int ANIM_SUBTYPE_NORMAL			= 0;
	private static final int ANIM_SUBTYPE_BLINK				= 1;
	
	/**
	 * The five tables of a face are aligned by index. Index 0 is a transparent eyes entry, 1 a
	 * blink, 2 to 4 other eye poses, 5 a transparent mouth entry and 6 a smile. Every table of a
	 * face must match the length of its images table, because the constructor reads each column at
	 * the indices of that table.
	 */
	public static final int [] faceAnimImages01 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_01_blink, R.drawable.face_01_eyes_left, R.drawable.face_01_eyes_right, R.drawable.face_01_eyes_down,
			R.drawable.transparent, R.drawable.face_01_smile_small};
	public static final int [] faceAnimType01 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype01 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	/**
	 * Each value is the bound passed to Random.nextInt, so 50 fires with a chance of 1 in 50 when
	 * its turn comes in the scan, and larger values fire more rarely. Values must be positive,
	 * because nextInt throws for zero or less.
	 */
	public static final int [] faceAnimFreq01 				= new int [] {	50, 							//idle
			30, 75, 75, 100,
			150, 150};
	/**
	 * Durations are in the same milliseconds as mTimeIntoGame. Half the duration, plus a random
	 * extra in [0, duration), is the minimum time before the seat may change again. A duration of
	 * 0 gives no hold.
	 */
	public static final int [] faceAnimDuration01 			= new int [] {	0, 							//idle
			25, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages02 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_02_blink, R.drawable.face_02_eyes_left, R.drawable.face_02_eyes_right, R.drawable.face_02_eyes_crossed,
			R.drawable.transparent, R.drawable.face_02_smile_small};
	public static final int [] faceAnimType02 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype02 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq02 				= new int [] {	50, 							//idle
			30, 75, 75, 500,
			150, 150};
	public static final int [] faceAnimDuration02 			= new int [] {	0, 							//idle
			25, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages03 			= new int [] {	R.drawable.transparent,
			R.drawable.face_03_blink, R.drawable.face_03_eyes_left, R.drawable.face_03_eyes_right, R.drawable.face_03_wink,
			R.drawable.transparent, R.drawable.face_03_smile_small};
	public static final int [] faceAnimType03 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	/**
	 * Index 4 here has subtype BLINK and a duration of 80. The same holds in faces 06, 11 and 14,
	 * so the wink is handled like the blink and is replaced by a normal eye pose at the next
	 * change.
	 */
	public static final int [] faceAnimSubtype03 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_BLINK,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq03 				= new int [] {	50, 							//idle
			500, 110, 110, 500,
			150, 150};
	public static final int [] faceAnimDuration03 			= new int [] {	0, 							//idle
			50, 0, 0, 80,
			0, 0};
	
	public static final int [] faceAnimImages04 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_04_blink, R.drawable.face_04_eyes_left, R.drawable.face_04_eyes_right, R.drawable.face_04_eyes_down,
			R.drawable.transparent, R.drawable.face_04_smile_small};
	public static final int [] faceAnimType04 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype04 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq04 				= new int [] {	50, 							//idle
			40, 150, 150, 150,
			150, 150};
	public static final int [] faceAnimDuration04 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages05 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_05_blink, R.drawable.face_05_eyes_left, R.drawable.face_05_eyes_right, R.drawable.face_05_eyes_down,
			R.drawable.transparent, R.drawable.face_05_smile_small};
	public static final int [] faceAnimType05 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype05 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq05 				= new int [] {	50, 							//idle
			40, 100, 300, 100,
			150, 150};
	public static final int [] faceAnimDuration05 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages06 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_06_blink, R.drawable.face_06_eyes_left, R.drawable.face_06_eyes_right, R.drawable.face_06_wink,
			R.drawable.transparent, R.drawable.face_06_smile_small};
	public static final int [] faceAnimType06 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype06 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_BLINK,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq06 				= new int [] {	50, 							//idle
			500, 150, 250, 500,
			150, 150};
	public static final int [] faceAnimDuration06 			= new int [] {	0, 							//idle
			40, 0, 0, 80,
			0, 0};
	
	
	public static final int [] faceAnimImages07 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_07_blink, R.drawable.face_07_eyes_left, R.drawable.face_07_eyes_right, R.drawable.face_07_squint,
			R.drawable.transparent, R.drawable.face_07_smile_small};
	public static final int [] faceAnimType07 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype07 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq07 				= new int [] {	50, 							//idle
			40, 120, 250, 120,
			150, 150};
	public static final int [] faceAnimDuration07 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages08 			= new int [] {	R.drawable.transparent,
			R.drawable.face_08_blink, R.drawable.face_08_eyes_left, R.drawable.face_08_eyes_right, R.drawable.face_08_eyes_down,
			R.drawable.transparent, R.drawable.face_08_smile_small};
	public static final int [] faceAnimType08 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype08 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq08 				= new int [] {	50, 							//idle
			40, 120, 250, 120,
			150, 150};
	public static final int [] faceAnimDuration08 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages09 			= new int [] {	R.drawable.transparent,
			R.drawable.face_09_blink, R.drawable.face_09_eyes_left, R.drawable.face_09_eyes_right, R.drawable.face_09_eyes_down,
			R.drawable.transparent, R.drawable.face_09_smile_small};
	public static final int [] faceAnimType09 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype09 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq09 				= new int [] {	50, 							//idle
			40, 150, 150, 150,
			150, 150};
	public static final int [] faceAnimDuration09 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages10 			= new int [] {	R.drawable.transparent,
			R.drawable.face_10_blink, R.drawable.face_10_eyes_left, R.drawable.face_10_eyes_right, R.drawable.face_10_eyes_down,
			R.drawable.transparent, R.drawable.face_10_smile_small};
	public static final int [] faceAnimType10 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype10 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq10 				= new int [] {	50, 							//idle
			40, 150, 150, 100,
			150, 150};
	public static final int [] faceAnimDuration10 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages11 			= new int [] {	R.drawable.transparent,
			R.drawable.face_11_blink, R.drawable.face_11_eyes_left, R.drawable.face_11_eyes_right, R.drawable.face_11_wink,
			R.drawable.transparent, R.drawable.face_11_smile_small};
	public static final int [] faceAnimType11 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype11 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_BLINK,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq11 				= new int [] {	50, 							//idle
			40, 150, 150, 500,
			150, 150};
	public static final int [] faceAnimDuration11 			= new int [] {	0, 							//idle
			30, 0, 0, 80,
			0, 0};
	
	
	public static final int [] faceAnimImages12 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_12_blink, R.drawable.face_12_eyes_left, R.drawable.face_12_eyes_right, R.drawable.face_12_eyes_down,
			R.drawable.transparent, R.drawable.face_12_smile_small};
	public static final int [] faceAnimType12 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype12 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq12 				= new int [] {	50, 							//idle
			40, 150, 150, 150,
			150, 150};
	public static final int [] faceAnimDuration12 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages13 			= new int [] {	R.drawable.transparent,
			R.drawable.face_13_blink, R.drawable.face_13_eyes_left, R.drawable.face_13_eyes_right, R.drawable.face_13_eyes_down,
			R.drawable.transparent, R.drawable.face_13_smile_small};
	public static final int [] faceAnimType13 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype13 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq13 				= new int [] {	50, 							//idle
			40, 150, 150, 150,
			150, 150};
	public static final int [] faceAnimDuration13 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	public static final int [] faceAnimImages14 			= new int [] {	R.drawable.transparent,
			R.drawable.face_14_blink, R.drawable.face_14_eyes_left, R.drawable.face_14_eyes_right, R.drawable.face_14_wink,
			R.drawable.transparent, R.drawable.face_14_smile_small};
	public static final int [] faceAnimType14 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype14 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_BLINK,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq14 				= new int [] {	50, 							//idle
			30, 150, 150, 500,
			150, 150};
	public static final int [] faceAnimDuration14 			= new int [] {	0, 							//idle
			30, 0, 0, 80,
			0, 0};
	
	
	public static final int [] faceAnimImages15 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_15_blink, R.drawable.face_15_eyes_left, R.drawable.face_15_eyes_right, R.drawable.face_15_eyes_down,
			R.drawable.transparent, R.drawable.face_15_smile_small};
	public static final int [] faceAnimType15 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype15 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq15 				= new int [] {	50, 							//idle
			40, 150, 150, 150,
			150, 150};
	public static final int [] faceAnimDuration15 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages16 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_16_blink, R.drawable.face_16_eyes_left, R.drawable.face_16_eyes_right, R.drawable.face_16_eyes_down,
			R.drawable.transparent, R.drawable.face_16_smile_small};
	public static final int [] faceAnimType16 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype16 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq16 				= new int [] {	50, 							//idle
			40, 120, 250, 120,
			150, 150};
	public static final int [] faceAnimDuration16 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages17 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_17_blink, R.drawable.face_17_eyes_left, R.drawable.face_17_eyes_right, R.drawable.face_17_eyebrow_raise,
			R.drawable.transparent, R.drawable.face_17_smile_small};
	public static final int [] faceAnimType17 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype17 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq17 				= new int [] {	50, 							//idle
			40, 120, 250, 120,
			150, 150};
	public static final int [] faceAnimDuration17 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	public static final int [] faceAnimImages18 			= new int [] {	R.drawable.transparent, 
			R.drawable.face_18_blink, R.drawable.face_18_eyes_left, R.drawable.face_18_eyes_right, R.drawable.face_18_eyes_down,
			R.drawable.transparent, R.drawable.face_18_smile_small};
	public static final int [] faceAnimType18 				= new int [] {	ANIM_EYES, 
			ANIM_EYES, ANIM_EYES, ANIM_EYES, ANIM_EYES,
			ANIM_MOUTH, ANIM_MOUTH};
	public static final int [] faceAnimSubtype18 			= new int [] {	ANIM_SUBTYPE_NORMAL, 
			ANIM_SUBTYPE_BLINK, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL,
			ANIM_SUBTYPE_NORMAL, ANIM_SUBTYPE_NORMAL};
	public static final int [] faceAnimFreq18 				= new int [] {	50, 							//idle
			40, 200, 170, 130,
			150, 150};
	public static final int [] faceAnimDuration18 			= new int [] {	0, 							//idle
			30, 0, 0, 0,
			0, 0};
	
	
	
	
	/**
	 * Row f of each allFace_ table holds face number f+1. The per-seat face id from
	 * initPlayerAnimations selects the row, so valid ids are 0 to 17.
	 */
	public static final int [][] allFace_Images				= new int [][] { 	faceAnimImages01, faceAnimImages02, faceAnimImages03, faceAnimImages04, faceAnimImages05,
																			 	faceAnimImages06, faceAnimImages07, faceAnimImages08, faceAnimImages09, faceAnimImages10,
																			 	faceAnimImages11, faceAnimImages12, faceAnimImages13, faceAnimImages14, faceAnimImages15,
																			 	faceAnimImages16, faceAnimImages17, faceAnimImages18		};
	public static final int [][] allFace_Types 				= new int [][] { 	faceAnimType01, faceAnimType02, faceAnimType03, faceAnimType04, faceAnimType05,
		 																		faceAnimType06, faceAnimType07, faceAnimType08, faceAnimType09, faceAnimType10,
		 																		faceAnimType11, faceAnimType12, faceAnimType13, faceAnimType14, faceAnimType15,
		 																		faceAnimType16, faceAnimType17, faceAnimType18};
	public static final int [][] allFace_Subtypes 			= new int [][] { 	faceAnimSubtype01, faceAnimSubtype02, faceAnimSubtype03, faceAnimSubtype04, faceAnimSubtype05,
		 																		faceAnimSubtype06, faceAnimSubtype07, faceAnimSubtype08, faceAnimSubtype09, faceAnimSubtype10,
		 																		faceAnimSubtype11, faceAnimSubtype12, faceAnimSubtype13, faceAnimSubtype14, faceAnimSubtype15,
		 																		faceAnimSubtype16, faceAnimSubtype17, faceAnimSubtype18};
	public static final int [][] allFace_Freq 				= new int [][] { 	faceAnimFreq01, faceAnimFreq02, faceAnimFreq03, faceAnimFreq04, faceAnimFreq05,
																			 	faceAnimFreq06, faceAnimFreq07, faceAnimFreq08, faceAnimFreq09, faceAnimFreq10,
																			 	faceAnimFreq11, faceAnimFreq12, faceAnimFreq13, faceAnimFreq14, faceAnimFreq15,
																			 	faceAnimFreq16, faceAnimFreq17, faceAnimFreq18	};
	public static final int [][] allFace_Duration 			= new int [][] { 	faceAnimDuration01, faceAnimDuration02, faceAnimDuration03, faceAnimDuration04, faceAnimDuration05,
																			 	faceAnimDuration06, faceAnimDuration07, faceAnimDuration08, faceAnimDuration09, faceAnimDuration10,
																			 	faceAnimDuration11, faceAnimDuration12, faceAnimDuration13, faceAnimDuration14, faceAnimDuration15,
																			 	faceAnimDuration16, faceAnimDuration17, faceAnimDuration18	};

	/**
	 * FaceAnimation is an inner class, so its objects can only be created through a FaceManager
	 * instance. The constructor therefore fills this table, and each new FaceManager replaces
	 * every row of this shared static array.
	 */
	public static final FaceAnimation [][] faceAnimations 	= new FaceAnimation [allFace_Images.length][];
	
	/**
	 * One column of a face's tables. mID is the entry's index within its row.
	 */
	public class FaceAnimation
	{
		FaceAnimation(int id, int type, int subtype, int freq, int image, int duration)
		{
			mID = id;
			mType = type;
			mSubType = subtype;
			mFrequency = freq;
			mImage = image;
			mDuration = duration;
		}
		
		public int mID;
		public int mType;
		public int mSubType;
		public int mFrequency;
		public int mImage;
		public int mDuration;
	}
	
	/**
	 * Per-seat animation state. mAIPlayerID is the face row to draw from. mLastUpdateTime is the
	 * mTimeIntoGame value when mCurrentAnimation was picked, and mAddedDelay is the random extra
	 * hold drawn for that pick.
	 */
	public class PlayerFaceState
	{
		PlayerFaceState(int aiPlayerID)
		{
			mAIPlayerID = aiPlayerID;
			mLastUpdateTime = 0;
			// A null current animation makes the first tick choose an animation without checking
			// any hold time.
			mCurrentAnimation = null;
			mAddedDelay = 0;
		}
		
		public int mAIPlayerID;
		public long mLastUpdateTime;
		public FaceAnimation mCurrentAnimation;
		public int mAddedDelay;
	}
	
	/**
	 * Indexed by seat, 0 to 3. Entries stay null until initPlayerAnimations is called with
	 * non-null faces.
	 */
	public PlayerFaceState[] playerFaces = new PlayerFaceState[4];
	
	
	public FaceManager()
	{
		for (int f = 0; f < allFace_Images.length; f++)
		{
			faceAnimations[f] =  new FaceAnimation[allFace_Images[f].length];
			
			for (int i = 0; i < allFace_Images[f].length; i++)
			{
				// Column i of each of the five tables, for face f, becomes one FaceAnimation whose
				// id is i.
				faceAnimations[f][i] = new FaceAnimation(i, allFace_Types[f][i], allFace_Subtypes[f][i], allFace_Freq[f][i], allFace_Images[f][i], allFace_Duration[f][i]);
			}
		}
	}
	
	private ImageView [] m_faces = null;
	private ImageView [] m_faceAnims = null;
	private ImageView [] m_faceAnims2 = null;
	private EuchreGridView m_euchreView = null;
	
	/**
	 * Each array must have at least four entries, indexed by seat, and playerIDs values must be
	 * face rows 0 to 17. Any running timer is stopped first. With null faces the manager stays
	 * stopped and holds no views. Animation only resumes when startAnimateFacesTimer is called
	 * afterwards.
	 */
	void initPlayerAnimations(EuchreGridView v, int [] playerIDs, ImageView [] faces, ImageView [] faceAnims, ImageView [] faceAnims2)
	{
		m_euchreView = v;
		// This call also sets the view arrays to null, so the new arrays are assigned after it and
		// not before.
		stopAnimateFacesTimer();
		
		if (faces != null)
		{
			m_faces = faces;
			m_faceAnims = faceAnims;
			m_faceAnims2 = faceAnims2;
			// Seat 0 is never reset or animated. Seats 1 to 3 start with empty overlays and full
			// opacity.
			for (int i = 1; i < 4; i++)
			{
				m_faceAnims[i].setImageDrawable(null);
				m_faceAnims2[i].setImageDrawable(null);
				m_faces[i].setAlpha(255);
				m_faceAnims[i].setAlpha(255);
				m_faceAnims2[i].setAlpha(255);
			}
			
			for (int i = 0; i < 4; i++)
			{
				// Every seat gets fresh state with no current animation, so each animated seat
				// picks an animation on its first tick.
				playerFaces[i] = new PlayerFaceState(playerIDs[i]);
			}
		}
	}
	
	/**
	 * mStartTime is an uptimeMillis reference. mTimeIntoGame is the milliseconds elapsed since it
	 * and is the clock compared with mLastUpdateTime.
	 */
	public long mStartTime = 0;
	public long mTimeIntoGame = 0;
	/**
	 * Handler() binds to the Looper of the thread that builds this FaceManager. The tick and
	 * updateFaces therefore run on that thread, and construction needs a thread that has a Looper.
	 */
	private Handler mTimerHandler = new Handler();
	public Random randomGenerator = new Random();
	
	private Runnable mUpdateFacesTask = new Runnable() {
		   public void run() {
			   // The elapsed time is refreshed before updateFaces runs, so all seats in one tick
			   // see the same time.
			   mTimeIntoGame = SystemClock.uptimeMillis() - mStartTime;
			   updateFaces();

			   // The task reposts itself even when updateFaces returned early. The loop only ends
			   // when removeCallbacks is called.
			   mTimerHandler.postDelayed(this, 200);
		   }
		};
	
	
	/**
	 * Does nothing unless initPlayerAnimations bound non-null views, because stopAnimateFacesTimer
	 * clears m_faces.
	 */
	public void startAnimateFacesTimer() {
		if (m_faces != null)
		{
			//kick off the timer to animate the robot players faces
			mStartTime = SystemClock.uptimeMillis();
			// The clock restarts at zero, and mLastUpdateTime values are compared against this new
			// zero.
			mTimeIntoGame = 0;
		    if (mTimerHandler!= null && mUpdateFacesTask != null)
		    {
		    	// Removing the pending task first keeps a single chain. Without it, a second start
		    	// would run two chains and tick twice as often.
		    	mTimerHandler.removeCallbacks(mUpdateFacesTask);
		    	mTimerHandler.postDelayed(mUpdateFacesTask, 100);
		    }
		}
	}

	
	/**
	 * Clearing the views makes any tick that still runs return early in updateFaces.
	 * removeCallbacks drops the queued tick. playerFaces is kept.
	 */
	public void stopAnimateFacesTimer() {
		m_faces = null;
		m_faceAnims = null;
		m_faceAnims2 = null;
		if (mTimerHandler!= null && mUpdateFacesTask != null)
		{
			mTimerHandler.removeCallbacks(mUpdateFacesTask);
		}
	}
	
	/**
	 * Called by the timer task once per tick. For each seat from 1 to 3, it first sets opacity
	 * from the player status, then decides whether to pick a new overlay and which one.
	 */
	public void updateFaces()
	{
		if (m_faces == null)
			return;
		
		for (int i = 1; i < 4; i++)
		{
			// The loop stops if the view arrays have been released.
			if (m_faces == null) break;
			if (m_faces[i] == null) continue;

			//player status K_SitOut dims the face and hides its animation layers
			if (m_euchreView != null && m_euchreView.getPlayerStatus(i) == EuchreGridView.K_SitOut)
			{
				// A seat with status K_SitOut shows its face at 50 out of 255 opacity and hides
				// both overlay layers. Its animation state still advances below.
				m_faces[i].setAlpha(50);
				m_faceAnims[i].setAlpha(0);
				m_faceAnims2[i].setAlpha(0);
			
			}else{
				// Alpha is set again on every tick, so a seat leaving status K_SitOut is restored on the
				// next tick.
				m_faces[i].setAlpha(255);
				m_faceAnims[i].setAlpha(255);
				m_faceAnims2[i].setAlpha(255);
			}
				
			//face animation code
			FaceAnimation currentAnimation = null;
			PlayerFaceState playerAnim = playerFaces[i];
			// A new pick is allowed once the time reaches lastUpdate + duration/2 + addedDelay.
			// For example, a blink of 30 with an added delay of 10 picked at 4000 allows a change
			// from 4025. The longest shown hold is 40 + 79 = 119 ms, below the 200 ms tick, so
			// with these tables every tick checks for a change.
			if (playerAnim.mCurrentAnimation == null || mTimeIntoGame >= playerAnim.mCurrentAnimation.mDuration/2 + playerAnim.mAddedDelay + playerAnim.mLastUpdateTime )
			{
				// After a NORMAL entry, or with no entry, the next pick is free and random. After
				// a BLINK entry, the else branch forces a change.
				if (playerAnim.mCurrentAnimation == null || playerAnim.mCurrentAnimation.mSubType == ANIM_SUBTYPE_NORMAL)
				{
					//pick a new one
					for (int a = 0; a < faceAnimations[playerAnim.mAIPlayerID].length; a++)
					{
						// The scan runs in table order and takes the first entry whose draw is 0,
						// so earlier entries win ties. For face 01, index 0 fires with a chance of
						// 1/50. Index 1 fires with (49/50)·(1/30), because it is only reached when
						// index 0 missed.
						int r = randomGenerator.nextInt(faceAnimations[playerAnim.mAIPlayerID][a].mFrequency);
						// If no draw hits 0, currentAnimation stays null and nothing changes.
						// mLastUpdateTime is left as it was, so the next tick tries again.
						if (r == 0)
						{
							currentAnimation = faceAnimations[playerAnim.mAIPlayerID][a];
							break;
						}
					}
					
				}else{
					//do a different animation to the previous to avoid repeats
					FaceAnimation anim = null;
					// This loop draws entries uniformly until it finds one with a different
					// subtype and the same type as the current entry. In the shown tables every
					// BLINK entry is an eyes entry and index 0 is a NORMAL eyes entry, so the loop
					// ends on a normal eye pose.
					do {
						int r = randomGenerator.nextInt(faceAnimations[playerAnim.mAIPlayerID].length);
						anim = faceAnimations[playerAnim.mAIPlayerID][r];
					} while (anim.mSubType == playerAnim.mCurrentAnimation.mSubType || anim.mType != playerAnim.mCurrentAnimation.mType);
					
					currentAnimation = anim;
				}
			
				if (currentAnimation != null)
				{
					// Only the latest pick is recorded for the seat, whichever layer it went to.
					// The image on the other layer stays on screen.
					playerAnim.mCurrentAnimation = currentAnimation;
					playerAnim.mLastUpdateTime = mTimeIntoGame;
					playerAnim.mAddedDelay = 0;
					// For an entry with duration 30, the extra hold is drawn from 0 to 29 ms. An
					// entry with duration 0 gets no extra hold.
					if (currentAnimation.mDuration > 0)
						playerAnim.mAddedDelay = randomGenerator.nextInt(currentAnimation.mDuration);
					ImageView imageToAnim;
					// Picking a transparent entry (index 0 or 5) hides the overlay on its layer
					// and shows the bare face.
					imageToAnim = (currentAnimation.mType == ANIM_EYES ? m_faceAnims[i] : m_faceAnims2[i]);
					imageToAnim.setImageResource(currentAnimation.mImage);
				}
			}
		}
	}
}
