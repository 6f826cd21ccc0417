/*
 * Category tree node with children and an item count; its name is cut at the first '^' on read, on
 * write and in getText, and a null name becomes an empty string.
 */
package kr.co.galdario.toss.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class Category extends Model implements TreeModel<Category> {
    Integer id;
    String name;
    List<Category> children;
    Integer count;
    
    @Override
    public String getText() {
        return trimName(name);
    }
    
    @Override
    public boolean isPlainOnly() {
        return false;
    }
    
    public String getName() {
        return trimName(name);
    }
    
    public void setName(String name) {
        this.name = trimName(name);
    }
    
    private String trimName(String str) {
        if (str == null) {
            str = "";
        }
        else {
            try {
                // "Food^12" gives "Food"; "^" alone splits to an empty array, so the index throws
                // and the catch returns "^" unchanged.
                str = str.split("\\^")[0];
            }
            catch (Exception e) {
                return str;
            }    
        }
        
        return str;
    }
    
}
