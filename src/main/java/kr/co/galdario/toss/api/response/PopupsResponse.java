/*
 * Holds popups of the Popup type nested in PopupCardData; @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.card.PopupCardData;
import lombok.Data;

@Data
public class PopupsResponse {
    List<PopupCardData.Popup> popups;
}
