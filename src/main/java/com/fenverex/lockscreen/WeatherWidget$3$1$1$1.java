/*
 * Click listener that keeps a reference to its enclosing listener and does nothing when clicked.
 */
package com.fenverex.lockscreen;

import android.view.View;

class WeatherWidget$3$1$1$1
  implements View.OnClickListener
{
  final WeatherWidget$3$1$1 parent;

  WeatherWidget$3$1$1$1(WeatherWidget$3$1$1 parent)
  {
    this.parent = parent;
  }

  public void onClick(View view)
  {
  }
}
