/*
 * Package-private holder for an image and two text views.
 */
package com.quadenix.c85.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView img;
	TextView tv_title;
	TextView tv_content;
}
