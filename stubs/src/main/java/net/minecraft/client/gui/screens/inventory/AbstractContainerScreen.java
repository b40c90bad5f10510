// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** Screen of an open container menu: a panel of imageWidth x imageHeight centred on the screen. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;                 // menu
    protected final Inventory inventory;
    protected final Component f_169604_;        // player inventory title
    protected int f_97726_ = 176;               // image width
    protected int f_97727_ = 166;               // image height
    protected int f_97735_;                     // left pos
    protected int f_97736_;                     // top pos
    protected int titleLabelX = 8, titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int f_97731_;                     // inventory label y
    protected Slot f_97734_;                    // slot under the mouse (set while rendering)

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.inventory = inventory;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    public T m_6262_() { return f_97732_; }   // menu

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Tick: runs the container tick. */
    @Override
    public void m_86600_() { m_181908_(); }

    /** Container tick. */
    protected void m_181908_() { }

    /** Background of the panel, drawn in screen coordinates. */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** Labels, drawn relative to the panel's corner. */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, titleLabelX, titleLabelY, 0x404040, false);
        g.m_280614_(f_96547_, f_169604_, inventoryLabelX, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        f_97734_ = null;
        for (Slot s : f_97732_.f_38839_) {
            int x = f_97735_ + s.f_40220_, y = f_97736_ + s.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) f_97734_ = s;
        }
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /** Tooltip of the hovered slot: the name of the item in it. */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        if (f_97734_ != null && f_97734_.m_6657_()) g.m_280666_(f_96547_, List.of(f_97734_.m_7993_().m_41786_()), mouseX, mouseY);
    }

    @Override
    public void m_7379_() {   // closing the screen closes the menu too
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
