/*
 * One row for choosing a product option: a name label, a spinner of variant values led by a
 * placeholder, and an optional add button; a null option instead shows an "add product" row with
 * the spinner hidden. `bind` stores the row state and wires both the add button and the spinner
 * listener. User actions are reported through OptionSelectCellCallback: onSelect for a new value,
 * onRedraw for the value being replaced, onDeselect when the placeholder is picked, and onAdd from
 * the button. `lastSelectedVariantOption` carries the previous choice from one listener call to
 * the next.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Option;
import kr.co.galdario.toss.models.cart.Variant;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_option_select)
public class OptionSelectCell extends LinearLayout {
    @ViewById(R.id.nameTextView)   TextView nameTextView;
    @ViewById(R.id.optionSpinner)  Spinner optionSpinner;
    @ViewById(R.id.addBtn)         View addBtn;

    /**
     * Passed back unchanged in every callback except the no-option add, which always sends 0.
     */
    int index     = 0; // 어느 이름의 옵션인지 식별
    Option option;     // 현재 옵션
    /**
     * This is the same list given to bind; bind inserts the placeholder at position 0 and the
     * adapter is built on it, so spinner positions equal list indices.
     */
    List<Variant.VariantOption> options; // 현재 옵션리스트로, 삭제/복귀용
    Variant.VariantOption lastSelectedVariantOption = null;     // 마지막으로 선택한 옵션
    boolean nonOptionMode = false; // 선택된 항목없음(옵션없음)

    public OptionSelectCell(Context context) {
        super(context);
    }
    public OptionSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public OptionSelectCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the spinner is toggled; super is not called, so the add button and the row itself
        // keep their state.
        optionSpinner.setEnabled(enabled);
    }

    public void reset() {
        // The listener is removed first, so moving back to the placeholder raises no onDeselect;
        // the row stays silent until the next bind.
        optionSpinner.setOnItemSelectedListener(null);
        optionSpinner.setSelection(0);
    }
    public interface OptionSelectCellCallback {
        /**
         * 유저가 옵션을 선택했을 경우
         */
        public void onSelect                (int index, Option option, Variant.VariantOption variantOption);

        /**
         * 선택 되었던 옵션이 취소되었을 경우
         */
        public void onDeselect              (int index, Option option, Variant.VariantOption variantOption);

        /**
         * 옵션이 삭제 되어서 원복 되었을 경우
         */
        public void onRedraw                (int index, Option option, Variant.VariantOption variantOption);

        /**
         * 옵션없는 경우 상품 추가했을경우
         */
        public void onAdd                   (int index, Option option, Variant.VariantOption variantOption);
    }

    /**
     * 옵션을 바인딩
     * @param index             아이템의 index  ex> [하늘색S]   / ex> [하늘색L] ==> index(0)
     *                                          ex> [빨간색10개] / ex> [빨간색20개] ==> index(1)
     * @param option            옵션 (값이 없을경우 옵션없음 으로 취급함)
     * @param options           해당 옵션의 가능상품 리스트 ( 예 -> 하늘색, 빨간색... )
     * @param showAddBtn        추가 버튼을 보여줄것인가?
     */
    public void bind(int index, Option option, List<Variant.VariantOption> options, final OptionSelectCellCallback callback, final boolean showAddBtn) {
        this.index = index;
        this.option = option;
        this.options = options;
        // A null option alone decides no-option mode; an options list passed with it is still
        // loaded into the hidden spinner.
        this.nonOptionMode = option == null;

        if(showAddBtn) {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(nonOptionMode) {
                        // 기존 옵션이 비었고, 새로운 옵션빈 아이템을 추가
                        callback.onAdd(0, null, null);
                    } else {
                        // Position 0 is the placeholder, so the user gets a toast and no callback.
                        if(optionSpinner.getSelectedItemPosition() == 0) {
                            Toast.makeText(getContext(), "옵션을 먼저 선택해주세요", Toast.LENGTH_SHORT).show();
                        } else {
                           // 기존 옵션이 선택되어있어서, 선택된 옵션으로 아이템을 추가
                            callback.onAdd(index, option, (Variant.VariantOption)optionSpinner.getSelectedItem());
                        }
                    }
                }
            });
        } else {
            addBtn.setVisibility(View.INVISIBLE);
        }

        if(nonOptionMode) {
            // 상품 추가
            nameTextView.setText("상품 추가");
            optionSpinner.setVisibility(View.INVISIBLE);
        } else {
            // 옵션 선택
            optionSpinner.setVisibility(View.VISIBLE);
            nameTextView.setText(option.getName());
        }

        if(options == null || options.size() == 0) {
            optionSpinner.setAdapter(null);
        } else {
            // 어댑터가 설정되어있으면, 선택되에있는 정보로 커스텀 선택 라벨을 표시해야함
            if(optionSpinner.getAdapter() != null) {
                // On a rebind this may be the placeholder itself when nothing had been chosen.
                Variant.VariantOption selectedItem = (Variant.VariantOption)optionSpinner.getSelectedItem();
                callback.onRedraw(index, option, selectedItem);
            }

            // 첫번째 아이템은 더미(아무것도 선택되지 않은상태)를 넣어줌
            options.add(0, dummy);

            // ArrayAdapter shows each entry through its toString in the given TextView.
            ArrayAdapter<Variant.VariantOption> adapter = new ArrayAdapter<Variant.VariantOption>(getContext(), R.layout.spinner_item, R.id.TextView, options);
            optionSpinner.setAdapter(adapter);
            optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
                    // onDeselect receives the previous value, which is null when nothing had been
                    // chosen yet; the value is then cleared.
                    if(selectedIndex == 0) {
                        callback.onDeselect(index, option, lastSelectedVariantOption);
                        lastSelectedVariantOption = null;
                    } else {
                        // 새로운 아이템이 선택되기 전에, 선택되있던 역할을 해제해야함
                        if(lastSelectedVariantOption != null) {
                            // Switching from A to B sends onRedraw(A) and then onSelect(B).
                            callback.onRedraw(index, option, lastSelectedVariantOption);
                        }
                        // The index is valid here because the adapter is backed by this same list.
                        lastSelectedVariantOption = options.get(selectedIndex);
                        callback.onSelect(index, option, lastSelectedVariantOption);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
    }

    /**
     * A single static placeholder whose value is the prompt text; the same instance is inserted
     * into every list that bind loads.
     */
    static final Variant.VariantOption dummy = new Variant.VariantOption();
    static {
        dummy.setValue("옵션을 선택해주세요");
    }
}
