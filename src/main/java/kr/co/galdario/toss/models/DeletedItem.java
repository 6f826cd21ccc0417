/*
 * ORMLite row in table "deleted" recording an id and its Type, Popup or NewMall. idx is the
 * generated primary key, and the no-argument constructor lets ORMLite build rows it reads.
 */
package kr.co.galdario.toss.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@DatabaseTable(tableName = "deleted")
public class DeletedItem {
    
    @DatabaseField(generatedId = true)
    Integer idx;
    
    @DatabaseField
    Integer id;
    
    @DatabaseField
    Type type;
    
    public DeletedItem(Integer id, Type type) {
        this.id = id;
        this.type = type;
    }
    
    public enum Type {
        Popup,
        NewMall,
    }
}
