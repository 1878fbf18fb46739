/*
 * Shows a dialog that asks for a three-digit code between 100 and 300, which is displayed only as
 * a hint built from per-digit strings, and calls the success callback when the typed digits match
 * it. onCreate inflates the layout, draws the code in init, copies the listener into listner and
 * routes every button to onClick. Digit buttons feed setInputFields, which appends to the shared
 * outPut buffer and fills input1 to input3 in order, while remove trims from the end. Each append
 * re-checks the whole buffer against randomNum.
 */
package com.prirara.funracecaractivitygames.customViews

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.utility.MusicUtility

import java.util.Random

class ParentalLockDialog(val activity: Activity, private var onSuccessListner: IParentalLockSuccess) : Dialog(activity), View.OnClickListener {
	
	
	/**
	 * Assigned from onSuccessListner in onCreate and invoked with a safe call after a match.
	 */
	private var listner: IParentalLockSuccess? = null
	/**
	 * Code to enter, drawn by init in 100..300 inclusive.
	 */
	private var randomNum: Int = 0
	/**
	 * Digits typed so far, at most three. Its length decides which input field a press or a
	 * removal touches.
	 */
	private val outPut = StringBuilder()
	private fun createArrayFromNumber(number: Int): IntArray { // example: 16 will output an array as  [1,6]
		return number.toString().toCharArray().map { Character.getNumericValue(it) }.toIntArray()
	}
	
	private fun init() {
		// Index i holds the string for digit i, so a digit from createArrayFromNumber can index it
		// directly.
		val hintArray = arrayListOf<String>(context.getString(R.string.zero), context.getString(R.string.one), context.getString(R.string.two),
		                                    context.getString(R.string.three), context.getString(R.string.four),
		                                    context.getString(R.string.five), context.getString(R.string.six),
		                                    context.getString(R.string.seven),
		                                    context.getString(R.string.eight), context.getString(R.string.nine))
		// nextInt(201) yields 0..200, so the sum lies in 100..300 and always has three digits,
		// which the three hintArray lookups below rely on; e.g. 0 gives 100 and 200 gives 300.
		randomNum = (Random().nextInt((300 - 100) + 1)) + 100
		Log.d("Random", "Number:  $randomNum")
		val randomCode = createArrayFromNumber(randomNum)
		val hint = findViewById<TextView>(R.id.hint)
		hint.text = "${hintArray[randomCode[0]]}, ${hintArray[randomCode[1]]}, ${hintArray[randomCode[2]]}"
	}
	
	/**
	 * Compares the typed digits as a number, so a partial entry such as "24" never matches,
	 * because randomNum is at least 100.
	 */
	private fun isMatched(string: String): Boolean {
		return randomNum == string.toInt()
	}
	
	/**
	 * Removes the last typed digit and clears the field that showed it; on an empty buffer it does
	 * nothing.
	 */
	private fun remove() {
		when {
			outPut.length == 3 -> {
				outPut.deleteCharAt(2)
				findViewById<TextView>(R.id.input3).text = ""
			}
			outPut.length == 2 -> {
				outPut.deleteCharAt(1)
				findViewById<TextView>(R.id.input2).text = ""
				
			}
			outPut.length == 1 -> {
				outPut.deleteCharAt(0)
				findViewById<TextView>(R.id.input1).text = ""
				
			}
			else -> return
		}
	}
	
	/**
	 * Ignores the new digit once three are typed but still reruns the match check, so a full wrong
	 * code shows the toast again on every further digit press.
	 */
	private fun setInputFields(numbers: Int) {
		if (outPut.length != 3) {
			outPut.append(numbers.toString())
			if (outPut.length < 4) {
				if (outPut.length == 1) {
					findViewById<TextView>(R.id.input1).text = "${outPut[0]}"
					
				} else if (outPut.length == 2) {
					findViewById<TextView>(R.id.input2).text = "${outPut[1]}"
					
				} else if (outPut.length == 3) {
					findViewById<TextView>(R.id.input3).text = "${outPut[2]}"
				}
			}
		}
		
		
		// Checked after every press, so the code matches as soon as all its digits are typed; e.g.
		// for 247, the presses 2, 4, 7 give 2, 24, 247, and only the last one dismisses and calls
		// back.
		if (isMatched(outPut.toString())) {
			dismiss()
			listner?.onSuccess()
		} else {
			if (outPut.length == 3) {
				Toast.makeText(context, context.getString(R.string.wrong_code), Toast.LENGTH_LONG).show()
			}
		}
	}
	
	/**
	 * Close plays the selection sound through MusicUtility before dismissing; ids not listed fall
	 * through with no effect.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.close -> {
				MusicUtility(activity).onSelection()
				dismiss()
			}
			R.id.remove -> remove()
			R.id.num0 -> setInputFields(0)
			R.id.num1 -> setInputFields(1)
			R.id.num2 -> setInputFields(2)
			R.id.num3 -> setInputFields(3)
			R.id.num4 -> setInputFields(4)
			R.id.num5 -> setInputFields(5)
			R.id.num6 -> setInputFields(6)
			R.id.num7 -> setInputFields(7)
			R.id.num8 -> setInputFields(8)
			R.id.num9 -> setInputFields(9)
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The window feature has to be requested before setContentView, and init must run after it
		// so the hint view can be found.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window!!.setBackgroundDrawableResource(android.R.color.transparent)
		setContentView(R.layout.parent_lock_dialog)
		init()
		listner = onSuccessListner
		findViewById<ImageView>(R.id.close).setOnClickListener(this)
		findViewById<ImageView>(R.id.remove).setOnClickListener(this)
		findViewById<TextView>(R.id.num0).setOnClickListener(this)
		findViewById<TextView>(R.id.num1).setOnClickListener(this)
		findViewById<TextView>(R.id.num2).setOnClickListener(this)
		findViewById<TextView>(R.id.num3).setOnClickListener(this)
		findViewById<TextView>(R.id.num4).setOnClickListener(this)
		findViewById<TextView>(R.id.num5).setOnClickListener(this)
		findViewById<TextView>(R.id.num6).setOnClickListener(this)
		findViewById<TextView>(R.id.num7).setOnClickListener(this)
		findViewById<TextView>(R.id.num8).setOnClickListener(this)
		findViewById<TextView>(R.id.num9).setOnClickListener(this)
	}
	
	
}
