/*
 * Gathers the sections of a book, namely a cover, an introduction, a focus list, evaluation
 * detail, an evaluation conclusion, an evaluation index list and a raider. Setters are
 * synchronized on the instance, while getters are not. The two list fields start as empty
 * ArrayLists and the other fields start null.
 */
package cn.solderix.android.bjly.model;

import java.util.ArrayList;

public class Book {
	
	private static final String TAG = "Book";
	
	/* 封面 */
	private BookCover mBookCover;

	/* 编辑推荐 */
	private Introduction mIntroduction;

	/* 关注 */
	private ArrayList<Focus> mFocusList = new ArrayList<Focus>();

	/* 评估报告摘要 */
	private EvaluationDetail mEvaluationDetail;

	/* 评估结论 */
	private EvaluationConclusion mEvaluationConclusion;

	/* 评估指标体系 */
	private ArrayList<EvaluationIndex> mEvaluationIndexList = new ArrayList<EvaluationIndex>();

	/* 个人游记 */
	private Raider mRaider;

	public synchronized void setBookCover(BookCover iBookCover) {
		mBookCover = iBookCover;
	}

	public BookCover getBookCover() {
		return mBookCover;
	}

	public synchronized void setIntroduction(Introduction iIntroduction) {
		mIntroduction = iIntroduction;
	}

	public Introduction getIntroduction() {
		return mIntroduction;
	}

	/**
	 * Stores the caller's list by reference, so later changes through either reference are shared.
	 * Passing null makes getFocusList return null.
	 */
	public synchronized void setFocusList(ArrayList<Focus> iFocusList) {
		mFocusList = iFocusList;
	}

	public ArrayList<Focus> getFocusList() {
		return mFocusList;
	}

	public synchronized void setEvaluationDetail(EvaluationDetail iEvaluationDetail) {
		mEvaluationDetail = iEvaluationDetail;
	}

	public EvaluationDetail getEvaluationDetail() {
		return mEvaluationDetail;
	}

	public synchronized void setEvaluationConclusion(EvaluationConclusion iEvaluationConclusion) {
		mEvaluationConclusion = iEvaluationConclusion;
	}
	
	public EvaluationConclusion getEvaluationConclusion() {
		return mEvaluationConclusion;
	}

	public synchronized void setEvaluationIndexList(ArrayList<EvaluationIndex> iEvaluationIndexList) {
		mEvaluationIndexList = iEvaluationIndexList;
	}

	public ArrayList<EvaluationIndex> getEvaluationIndexList() {
		return mEvaluationIndexList;
	}

	/**
	 * The setter is named setTravelRaider while its getter is getRaider. Both use the mRaider
	 * field.
	 */
	public synchronized void setTravelRaider(Raider iRaider) {
		this.mRaider = iRaider;
	}

	public Raider getRaider() {
		return mRaider;
	}

}
