/*
 * Calendar decorator that enables the cell of each day in a fixed set and, when a context is
 * present, draws that day's label in bold and in the highlight color.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

import com.prolificinteractive.materialcalendarview.DayViewDecorator;

public class DayHighlightDecorator implements DayViewDecorator {

   private final HashSet days;
   private final Context context;

   public DayHighlightDecorator(Collection days, Context context){
      // The days are copied, so later changes to the caller's collection have no effect. Lookups
      // match by CalendarDay equality.
      this.days = new HashSet<>(days);
      this.context = context;
   }

   @Override
   public void decorate(DayViewFacade widget) {
      widget.setDaysDisabled(false);
      // Without a context no color can be resolved, so only the enabling is applied.
      if(this.context != null) {
         widget.addSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, ColorRes.dayHighlight)));
         widget.addSpan(new StyleSpan(Typeface.BOLD));
      }
   }

   @Override
   public boolean shouldDecorate(CalendarDay day) {
      return this.days.contains(day);
   }
}
