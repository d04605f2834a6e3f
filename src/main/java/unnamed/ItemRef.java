/*
 * Decodes a packed item code into a kind and an id, then fills count and name from a text table,
 * the unit registry or the trade-state skills. getValue turns count into one sprite value and
 * toPoint splits that value into two parts.
 */
package unnamed;

public final class ItemRef {
   public byte type = 0;
   public int id;
   public int count;
   public String name;
   public byte table;

   public final void decode(int code, int amount) {
      // The billions digit is the kind and the rest the id, so 2000000015 gives type 2 and id 15.
      this.type = (byte)(code / 1000000000);
      this.id = code % 1000000000;
      switch(this.type) {
      case 0:
         this.count = amount;
         // table must be set before decode; any other table value leaves name unchanged.
         if(this.table == 1) {
            this.name = GameText.battleActionNames[this.id];
         } else if(this.table == 0) {
            this.name = GameText.menuActionNames[this.id];
         } else if(this.table == 2) {
            this.name = GameText.battleCommandSlots[this.id];
         }
         break;
      case 1:
         ItemData equipment;
         if((equipment = UnitRegistry.findByIndex(this.id)) != null) {
            // For equipment and skills, count holds an icon id rather than an amount.
            this.count = equipment.iconId;
            this.name = equipment.title;
         } else {
            this.name = "已用完";
         }
         break;
      case 2:
         Skill skill;
         if((skill = GameState.tradeState.findById(this.id)) != null) {
            this.count = skill.getAttribute(Skill.ICON_ID);
            this.name = skill.getName();
         } else {
            this.name = "已忘却";
         }
      }

   }

   public final int getValue() {
      // A zero count, and any type other than 0, 1 or 2, yields the same fixed value.
      if(this.count == 0) {
         return 398242400;
      } else {
         switch(this.type) {
         case 0:
            return this.count;
         case 1:
            return GameUtils.encodeSpriteKey(this.count);
         case 2:
            return GameUtils.encodeSpriteKey(this.count);
         default:
            return 398242400;
         }
      }
   }

   public final Sprite toPoint() {
      int value = this.getValue();
      // The value splits by hundreds, so 1234 gives Sprite(12, 34).
      return new Sprite(value / 100, value % 100);
   }
}
