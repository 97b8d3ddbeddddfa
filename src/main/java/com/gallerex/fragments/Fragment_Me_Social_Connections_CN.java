/*
 * Keeps the Fragment_Me_Social_Connections screen but makes customView do nothing.
 */
package com.gallerex.fragments;

public class Fragment_Me_Social_Connections_CN extends Fragment_Me_Social_Connections {

	@Override
	protected void customView() {
	}

}
