/*
 * Cart totals across malls. refreshInfo refreshes each MallCartContainer named in
 * tossPayReadyMalls, then sums its totals, delivery fees and count of non-empty malls. Both lists
 * are looked up by mall id in sumMap.
 */
package kr.co.galdario.toss.models.cart;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.models.Mall;
import lombok.Data;

@Data
public class TotalCartContainer implements Serializable {
    int mallCount = 0;
    int totalDeliveryFee = 0;
    int totalPrice = 0;
    int totalProductPrice = 0;
    List<Mall> tossPayReadyMalls;

    Map<Integer, MallCartContainer> sumMap;


    public TotalCartContainer() {
    }

    /**
     * Keeps the given list and map as they are; later changes to them show in refreshInfo and
     * buildList.
     */
    public TotalCartContainer(List<Mall> utilMalls, Map<Integer, MallCartContainer> map) {
        tossPayReadyMalls = utilMalls;
        sumMap = map;
    }

    public void refreshInfo() {

        totalProductPrice = 0;
        totalPrice = 0;
        totalDeliveryFee = 0;
        mallCount = 0;

        for(Mall mall : tossPayReadyMalls) {
            // Every mall in tossPayReadyMalls needs an entry in sumMap, or the next call throws
            // NullPointerException.
            MallCartContainer container = sumMap.get(mall.getId());
            container.refreshInfo();

            totalPrice = totalPrice + container.getTotalPrice();
            totalProductPrice += container.getProductPrice();
            // A mall counts only if its total, including delivery, is nonzero.
            if(container.getTotalPrice() != 0) mallCount++;
            totalDeliveryFee += container.getDeliveryFee();
        }
    }

    /**
     * Items follow the order of tossPayReadyMalls, then each mall's checked selectedProducts.
     */
    public List<CartItem> buildList() {
        List<CartItem> list = new LinkedList<>();
        for(Mall mall : tossPayReadyMalls) {
            MallCartContainer container = sumMap.get(mall.getId());
            list.addAll(container.buildCartItemsList());
        }
        return list;
    }
}
