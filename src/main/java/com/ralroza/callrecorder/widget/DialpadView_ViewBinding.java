/*
 * Wires a DialpadView to its layout. The constructor looks up the backspace button, the reset
 * button and the ten digit buttons inside the source view and stores the typed ones into the
 * target's fields. It routes every click on those twelve views to the target's onButtonClicked,
 * passing the clicked view. The digit views are gathered again as Buttons into target.btnNumbers.
 * Each clicked view is also kept in a private field, so that unbind can remove the listeners and
 * clear the target's fields, dropping the references between the views and the DialpadView. unbind
 * may run only once per binding.
 */
package com.ralroza.callrecorder.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class DialpadView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind; a null value marks the binding as already
   * released.
   */
  private DialpadView target;

  /**
   * These twelve fields hold each view that received a click listener. The digit buttons are not
   * otherwise stored outside btnNumbers, and unbind needs all of them to detach the listeners.
   */
  private View backspaceView;

  private View resetView;

  private View button1View;

  private View button2View;

  private View button3View;

  private View button4View;

  private View button5View;

  private View button6View;

  private View button7View;

  private View button8View;

  private View button9View;

  private View button0View;

  /**
   * Must run on the main thread with a source view that already contains every listed id.
   * findRequiredView throws when an id is absent, naming the field or method from the description
   * string, so a layout lacking any of these buttons fails at bind time rather than on first tap.
   */
  @UiThread
  public DialpadView_ViewBinding(DialpadView target, View source) {
    this.target = target;

    View view;
    // Backspace and reset serve twice, as typed fields on the target and as click sources. They
    // get one lookup, then a cast to ImageButton that throws if the layout declares another widget
    // type.
    view = Utils.findRequiredView(source, R.id.btn_backspace, "field 'btnBackspace' and method 'onButtonClicked'");
    target.btnBackspace = Utils.castView(view, R.id.btn_backspace, "field 'btnBackspace'", ImageButton.class);
    backspaceView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before doClick runs. The clicked
    // view passed on is the only thing distinguishing the twelve buttons, since they all share one
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'onButtonClicked'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", ImageButton.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    // Digit buttons are only click sources here; their typed references come from the separate
    // btnNumbers lookup at the end.
    view = Utils.findRequiredView(source, R.id.btn_1, "method 'onButtonClicked'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "method 'onButtonClicked'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3, "method 'onButtonClicked'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_4, "method 'onButtonClicked'");
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_5, "method 'onButtonClicked'");
    button5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_6, "method 'onButtonClicked'");
    button6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_7, "method 'onButtonClicked'");
    button7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_8, "method 'onButtonClicked'");
    button8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_9, "method 'onButtonClicked'");
    button9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_0, "method 'onButtonClicked'");
    button0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    // List order runs from btn_0 to btn_9, so the index equals the digit: btnNumbers.get(7) is the
    // btn_7 button. Each view is looked up again and checked to be a Button, so the digit views
    // must be Buttons while backspace and reset must be ImageButtons.
    target.btnNumbers = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.btn_0, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_3, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_4, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_5, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_6, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_7, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_8, "field 'btnNumbers'", Button.class), Utils.findRequiredViewAsType(source, R.id.btn_9, "field 'btnNumbers'", Button.class));
  }

  /**
   * Releases the binding. A second call throws IllegalStateException because target is cleared
   * before anything else.
   */
  @Override
  @CallSuper
  public void unbind() {
    DialpadView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, DialpadView code touching btnBackspace, btnReset or btnNumbers would meet null
    // references.
    target.btnBackspace = null;
    target.btnReset = null;
    target.btnNumbers = null;

    // Removing each listener breaks the link from the view to the anonymous listener, which
    // captured target.
    backspaceView.setOnClickListener(null);
    backspaceView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
    button5View.setOnClickListener(null);
    button5View = null;
    button6View.setOnClickListener(null);
    button6View = null;
    button7View.setOnClickListener(null);
    button7View = null;
    button8View.setOnClickListener(null);
    button8View = null;
    button9View.setOnClickListener(null);
    button9View = null;
    button0View.setOnClickListener(null);
    button0View = null;
  }
}
