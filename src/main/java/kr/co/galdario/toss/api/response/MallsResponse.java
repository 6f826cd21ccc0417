/*
 * Holds a page of malls with their total, plus demographic and keyword counts; Lombok @Data
 * generates the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.Mall;
import lombok.Data;

@Data
public class MallsResponse {
    Integer total;
    List<Mall> malls;
    List<Demographic> demographicsCounts;
    List<Keyword> keywordsCounts;
}
