/*
 * Turns raw JSON response text into model objects, with one static method per response type. Every
 * method follows the same path. A null input returns null at once; otherwise a new protocol
 * message object parses the text, and its getMessage() value serves as an error signal. A null or
 * empty message means success and the parsed payload is returned. A non-empty message makes the
 * method return null, so callers cannot tell a missing input from a reported error.
 */
package cn.solderix.android.bjly.util;

import android.text.TextUtils;

import cn.solderix.android.bjly.model.EvaluationConclusion;
import cn.solderix.android.bjly.model.EvaluationDetail;
import cn.solderix.android.bjly.model.EvaluationIndex;
import cn.solderix.android.bjly.model.Focus;
import cn.solderix.android.bjly.model.Introduction;
import cn.solderix.android.bjly.model.Raider;
import cn.solderix.android.bjly.protocol.newbjly.EvaluationConclusionResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.EvaluationDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.EvaluationIndexResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.FocusResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.IntroductionResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.RaiderResponseMessage;

import java.util.ArrayList;

public class BookUtil {
	
	private static final String TAG = "BookUtil";
	
	/**
	 * This parser returns from inside its branches, unlike the others, but the outcome is the
	 * same: the raider on success, null otherwise.
	 */
	public static Raider parseTravelRaider(String resultJson)
	{
		Raider raider = null;
		
		if(resultJson != null)
		{
            // A new message object is created on each call, so nothing parsed by an earlier call
            // carries over.
            RaiderResponseMessage msg = new RaiderResponseMessage();
            msg.parseResponse(resultJson);
            String message = msg.getMessage();
            // TextUtils.isEmpty is true for both null and "", so a null message counts as success
            // just like an empty one.
            if(TextUtils.isEmpty(message))
            {
            	raider = msg.getRaider();

            	return raider;
            }
            else
            {
            	return null;
            }
		}
		
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when the input is null or an error message is set, so
	 * callers must null-check before iterating.
	 */
	public static ArrayList<EvaluationIndex> parseEvaluationIndex(String resultJson)
	{
		ArrayList<EvaluationIndex> indexList = null;
		
		if(resultJson != null)
		{
			EvaluationIndexResponseMessage msg = new EvaluationIndexResponseMessage();
            msg.parseResponse(resultJson);
            String messages = msg.getMessage();
            if(TextUtils.isEmpty(messages))
            {
            	indexList = msg.getEvaluationIndexList();
            }
		}
		
		return indexList;
	}

	public static EvaluationConclusion parseEvaluationConclusion(
			String resultJson) {
		EvaluationConclusion conclusion = null;

		if (resultJson != null) {
			EvaluationConclusionResponseMessage msg = new EvaluationConclusionResponseMessage();
            msg.parseResponse(resultJson);
            String messages = msg.getMessage();
            if(TextUtils.isEmpty(messages))
            {
            	conclusion = msg.getEvaluationConclusion();
            }
		}
		return conclusion;

	}

	public static EvaluationDetail parseEvaluationDetail(
			String resultJson) {
		EvaluationDetail detail = null;

		if (resultJson != null) {
			EvaluationDetailResponseMessage msg = new EvaluationDetailResponseMessage();
            msg.parseResponse(resultJson);
            String messages = msg.getMessage();
            if(TextUtils.isEmpty(messages))
            {
            	detail = msg.getEvaluationDetail();
            }
		}
		return detail;

	}


	/**
	 * Follows the same rule as parseEvaluationIndex: a null input or an error message yields null,
	 * not an empty list.
	 */
	public static ArrayList<Focus> parseFocusList(String resultJson) 
	{
		ArrayList<Focus> indexList = null;
		
		if(resultJson != null)
		{
			FocusResponseMessage msg = new FocusResponseMessage();
            msg.parseResponse(resultJson);
            String messages = msg.getMessage();
            if(TextUtils.isEmpty(messages))
            {
            	indexList = msg.getFocusList();
            }
		}
		
		return indexList;
	}
	
	public static Introduction parseIntroduction(
			String resultJson) {
		Introduction introduction = null;

		if (resultJson != null) {
			IntroductionResponseMessage msg = new IntroductionResponseMessage();
			msg.parseResponse(resultJson);
			String messages = msg.getMessage();
			if (TextUtils.isEmpty(messages)) {
				introduction = msg.getIntroduction();
			}
		}
		return introduction;

	}
}
