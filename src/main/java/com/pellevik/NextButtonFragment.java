/*
 * Provides the Next button on the recording screen, inflating its layout and giving its label the
 * shared typeface; RecordingActivity attaches the click handling to the fragment's view.
 */
package com.pellevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevik.customComponents.AutoResizeTextView;
import com.pellevik.helpers.FontsHelper;

public class NextButtonFragment extends Fragment {

	private FontsHelper fonts;
	private AutoResizeTextView nextButtonLabelT;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Created here because onCreate runs before onCreateView, so the font is ready when the
		// label is styled.
		fonts = new FontsHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_next_button, container, false);

		nextButtonLabelT = (AutoResizeTextView) view.findViewById(R.id.nextLabelT);
		nextButtonLabelT.setTypeface(fonts.font);

		return view;
	}

}
