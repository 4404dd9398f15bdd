function printPage() {
    window.print();
}
